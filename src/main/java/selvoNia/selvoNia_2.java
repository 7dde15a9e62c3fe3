/*
 * Runs the game as a MIDlet that shows one canvas and relays each command the user picks on it to
 * the canvas. The constructor gets the display and makes the canvas, startApp registers this
 * object as listener, and commandAction calls the canvas method for the chosen command. Quitting
 * clears the display and both references, then tells the platform the MIDlet has ended.
 */
package selvoNia;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

public class selvoNia_2 extends MIDlet implements CommandListener {
	Display display;
	selvoNiaCanvas canvas;
	
	public selvoNia_2() {
		this.display = Display.getDisplay(this);
		this.canvas = new selvoNiaCanvas();
	}
	/**
     * Sets the commandlistener on the canvas, shows it and adds the quit command
     */
    public void startApp() throws MIDletStateChangeException {
    	this.canvas.setCommandListener(this);
    	this.display.setCurrent(canvas);
    	// Only the quit command is added here, though commandAction also answers the other command
    	// fields of the canvas.
    	this.canvas.addCommand(this.canvas.quitCommand);
	}
    
    public void pauseApp() {
	}
    public void destroyApp(boolean unconditional) {
    	// clear the display
    	display.setCurrent(null);
    	
    	// clear memory
    	canvas = null;
    	display = null;
    	// end this MIDlet
    	notifyDestroyed();

    }
    public void commandAction(Command c, Displayable d) {
		// Commands are matched by reference, so each branch fires only for the exact Command
		// object the canvas holds in that field.
		if(c == canvas.quitCommand)
		{
			try{
				destroyApp(false);
			}catch(Exception e) {System.out.println("Unable to exit application\n" + e);}
		}
    	else if (c == canvas.startCommand)
    	{
    		canvas.start();
    	}
    	else if (c == canvas.helpCommand)
    	{
    		canvas.help();
    	}
    	else if (c == canvas.gameCommand)
    	{
    		canvas.game();
    	}
    	else if (c == canvas.winCommand)
    	{
    		canvas.win();
    	}
    	else if (c == canvas.infoCommand)
    	{
    		canvas.infoscr();
    	}
    	else if (c == canvas.okCommand)
    	{
    		canvas.closeInfo();
    	}
    	else if (c == canvas.germanCommand)
    	{
    		canvas.setLanguage("german");
    	}
    	else if (c == canvas.italianCommand)
    	{
    		canvas.setLanguage("italian");
    	}
    	else if (c == canvas.frenchCommand)
    	{
    		canvas.setLanguage("french");
    	}
    	else if (c == canvas.spanishCommand)
    	{
    		canvas.setLanguage("spanish");
    	}
    	else if (c == canvas.audioOffCommand || c == canvas.audioOnCommand)
    	{
    		canvas.audioOnOff();
    	}
    	else if (c == canvas.lightCommand)
    	{
    		canvas.lightOnOff();
    	}
	}
}
