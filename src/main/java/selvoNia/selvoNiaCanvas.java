/*
 * Runs a five-card draw video poker game on a fixed 101 by 80 canvas. The constructor builds the
 * menu commands, reads the top score from a record store and starts a thread. Every 16 ms that
 * thread's run loop applies the last key stored by keyPressed through checkButtons, then draws
 * into an off-screen image that paint(Graphics) copies to the screen. A fire press deals with
 * pickCards, and a second press draws replacements with changeCards, which scores the hand in
 * checkResult and updates credits and the top score. Help, loss, win and info screens replace the
 * table while their flags are set, and the first paint loads the card images and melodies from
 * resources.
 */
package selvoNia;

import com.siemens.mp.game.ExtendedImage;
import com.siemens.mp.game.Light;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

//Video poker for monochrome phones

public class selvoNiaCanvas extends Canvas implements Runnable, RecordComparator {
//image sizes: source width, drawn width, height
//suit images (0 to 3)
static final int suitWidth = 16;
/**
 * The suit pixel data is stored 16 pixels wide, but only the left 13 columns are kept when
 * loadImages copies it; the card back (24 to 18) and the title (24 to 23) are cropped the same
 * way.
 */
static final int suitDestWidth = 13;
static final int suitHeight = 13;
//card back image (4)
static final int cardBackWidth = 24;
static final int cardBackDestWidth = 18;
static final int cardBackHeight = 34;
//title image (5)
static final int titleWidth = 24;
static final int titleDestWidth = 23;
static final int titleHeight = 20;
//sounds section
static final int melodyCount = 3;
static final int notesPerMelody = 3;
/**
 * Filled by loadMusic. Index 0 plays on the won screen, 1 when credits run out, and 2 after the
 * draw animation of a paying hand.
 */
MelodyPlayer[] melodies;

String text;
String noHandName;
String betLabel;
String helpTitle;
String loseTitle;
String winTitle;
String helpBetLine1;
String helpBetLine2;
String helpBetLine3;
String helpDealLine1;
String helpDealLine2;
String helpHoldLine1;
String helpHoldLine2;
String helpHoldLine3;
String helpHoldLine4;
String helpHoldLine5;
String helpNewPlayLine1;
String helpNewPlayLine2;
String loseLine1;
String loseLine2;
String loseLine3;
String loseLine4;
String loseLine5;
String winLine1;
String winLine2;
String winLine3;
String winLine4;
String winLine5;
protected Command quitCommand;
protected Command startCommand;
protected Command helpCommand;
protected Command gameCommand;
protected Command winCommand;
protected Command audioOnCommand;
protected Command audioOffCommand;
protected Command lightCommand;
protected Command italianCommand;
protected Command germanCommand;
protected Command frenchCommand;
protected Command spanishCommand;
protected Command infoCommand;
protected Command okCommand;
boolean lightOn;
boolean audioOn;
String scoreLabel = "$: ";
String topScoreLabel = "Top $: ";
int screenWidth;
int screenHeight;
int textY;
int centerX;
int centerY;
Thread gameThread;

/**
 * Stays at 100 when the record store holds no score; loadTopScore overwrites it with any stored
 * value.
 */
int topScore = 100;
int savedTopScore; //the top score last read from or written to the record store
Image[] cardImages;
boolean playing; //false while the title screen is shown
boolean gameStarted;
Random random;
Graphics graphics;
Image buffer;
boolean needsLoad = true;
/**
 * Written by keyPressed on the event thread and consumed by checkButtons on the game thread: 0
 * means nothing pending, 1 to 5 are the number keys and 10 is fire. Only the last key recorded
 * before a loop pass is acted on.
 */
int pendingKey;

int phase; //0=betting, 1=cards dealt
int cardIndices[]; //cards in play indices from 0 to 51
int[] cardRanks; //cards in play ranks from 2 to 14
int[] cardSuits; //cards in play suits from  0 to 3

//set by checkResult(), 0 = no combination
int handRank;
boolean  held[];//selected cards to hold
boolean heldChanged[]; //cards selected to hold before the draw
boolean deckUsed[]; //cards already dealt from the deck

boolean  resultShown;
String handNames[] = new String[10];
 //credits user has: 20 initially

int credits;
/**
 * True from changeCards until drawTable has shown card backs over the replaced cards for four
 * frames; fire is ignored meanwhile.
 */
boolean animating;
/**
 * Shared frame counter: drawTable uses it to time the draw animation, and drawOverlay cycles it
 * from 0 to 5 to blink overlay titles.
 */
int animFrame;

int bet;
boolean lost;
boolean won;
boolean showingHelp;
boolean scoreSaved;
boolean newTopScore;
/**
 * When true, drawTable clears the whole buffer and redraws the border and dividers; drawOverlay
 * sets it so the table is rebuilt in full after an overlay.
 */
boolean fullRedraw = true;
boolean showingInfo;
RecordStore recordStore = null;
/**
 * Cleared while paint() runs; the run loop only calls paint() when it is true.
 */
boolean canPaint = true;
boolean topScoreDirty = false;

public selvoNiaCanvas() {

quitCommand = new Command("Quit", Command.SCREEN, 3);
startCommand = new Command("Start", Command.SCREEN, 1);
helpCommand = new Command("Help", Command.SCREEN, 2);
gameCommand = new Command("Game", Command.SCREEN, 2);
winCommand = new Command("Win", Command.SCREEN, 2);
audioOnCommand = new Command("Audio On", Command.SCREEN, 3);
audioOffCommand = new Command("Audio Off", Command.SCREEN, 3);
lightCommand = new Command("Light On/Off", Command.SCREEN, 4);
italianCommand = new Command("Italian", Command.SCREEN, 2);
germanCommand = new Command("German", Command.SCREEN, 2);
frenchCommand = new Command("French", Command.SCREEN, 2);
spanishCommand = new Command("Spanish", Command.SCREEN, 2);
infoCommand = new Command("Info", Command.SCREEN, 3);
okCommand = new Command("OK", Command.SCREEN, 1);

topScoreDirty = false;
audioOn = true;
// Only the audio, light, language and info commands are added here; Start appears once drawMessage
// finds the title image loaded.
addCommand(audioOffCommand);
lightOn = false;
addCommand(lightCommand);
addCommand(italianCommand);
addCommand(germanCommand);
addCommand(frenchCommand);
addCommand(spanishCommand);
addCommand(infoCommand);
loadTopScore();

// Every drawing coordinate in the class assumes this fixed 101 by 80 area, whatever the real
// display size.
screenWidth = 101;
screenHeight = 80;
centerX = screenWidth / 2;
centerY = screenHeight / 2;

cardIndices = new int[5];
cardRanks = new int[5];
cardSuits = new int[5];

held = new boolean[5];

heldChanged = new boolean[5];
deckUsed = new boolean[52];
cardImages = new Image[6];
melodies = new MelodyPlayer[melodyCount];

// Each index matches a handRank value set in checkResult; checkResult fills index 0 with
// noHandName when it scores.
handNames[0] = ""; //no combination yet
handNames[1] = "High Pair"; 
handNames[2] = "Two Pair"; 
handNames[3] = "Three Card"; 
handNames[4] = "Straight"; 
handNames[5] = "Flush"; 
handNames[6] = "Full House"; 
handNames[7] = "Four Card"; 
handNames[8] = "Straight Flush"; 
handNames[9] = "Royal Flush"; 
noHandName = "Nothing";
betLabel = "Bet: $";
loseTitle = "YOU LOSE";
winTitle = "YOU WIN";
helpTitle = "GAME HELP";
helpBetLine1 = "Use left, right";
helpBetLine2 = "arrow keys to bet";
helpBetLine3 = "from $1 to $5.";
helpDealLine1 = "Then press fire";
helpDealLine2 = "button to go on.";
helpHoldLine1 = "Select the cards";
helpHoldLine2 = "to hold, using the";
helpHoldLine3 = "keys from 1 to 5.";
helpHoldLine4 = "Then press fire";
helpHoldLine5 = "button to go on.";
helpNewPlayLine1 = "Press fire button";
helpNewPlayLine2 = "for a new play.";
loseLine1 = "Sorry, but you";
loseLine2 = "lose this game.";
loseLine3 = "Please retry.";
loseLine4 = "Hit 'Start' button";
loseLine5 = "to restart game.";
winLine1 = "Congratulations!";
winLine2 = "This is top score.";
winLine3 = "I have saved it.";
winLine4 = "Hit 'Start' button";
winLine5 = "to restart game.";

random = new Random();
gameThread = new Thread(this); 

//set offScreenBuffer
buffer = Image.createImage(screenWidth, screenHeight);
graphics = buffer.getGraphics();
graphics.setClip(0, 0, screenWidth, screenHeight);

// Started last, so the run loop finds all arrays, strings and the off-screen buffer already
// created.
gameThread.start();

} //end constructor

/**
 * Swaps every displayed string for the chosen language and rebuilds the labelled commands. The
 * four language commands are removed and never added back, so a language can be chosen only once.
 * A name that matches no branch keeps the current strings but still removes those commands. Index
 * 0 of handNames is left for checkResult to set.
 */
protected void setLanguage (String lang) {
//removecommands for language change	
	
removeCommand(italianCommand);
removeCommand(germanCommand);
removeCommand(frenchCommand);
removeCommand(spanishCommand);

// These are removed while the fields still refer to the old objects; once the fields are
// reassigned below, the old commands could no longer be removed.
removeCommand(quitCommand);
removeCommand(startCommand);
removeCommand(lightCommand);

//set strings for language change

if (lang.equals("german")) {

handNames[1] = "High Pair"; 
handNames[2] = "Two Pair"; 
handNames[3] = "Three Card"; 
handNames[4] = "Straight"; 
handNames[5] = "Flush"; 
handNames[6] = "Full House"; 
handNames[7] = "Four Card"; 
handNames[8] = "Straight Flush"; 
handNames[9] = "Royal Flush"; 
noHandName = "Nichts";
betLabel = "Wette: $";
loseTitle = "SIE VERLOREN";
winTitle = "SIE GEWINNEN";
helpTitle = "GAME HILFE";
helpBetLine1 = "Use left, right";
helpBetLine2 = "arrow keys to bet";
helpBetLine3 = "from $1 to $5.";
helpDealLine1 = "Then press fire";
helpDealLine2 = "button to go on.";
helpHoldLine1 = "Select the cards";
helpHoldLine2 = "to hold, using the";
helpHoldLine3 = "keys from 1 to 5.";
helpHoldLine4 = "Then press fire";
helpHoldLine5 = "button to go on.";
helpNewPlayLine1 = "Press fire button";
helpNewPlayLine2 = "for a new play.";
loseLine1 = "Sorry, but you";
loseLine2 = "lose this game.";
loseLine3 = "Please retry.";
loseLine4 = "Hit 'Start' button";
loseLine5 = "to restart game.";
winLine1 = "Congratulations!";
winLine2 = "This is top score.";
winLine3 = "I have saved it.";
winLine4 = "Hit 'Start' button";
winLine5 = "to restart game.";

quitCommand = new Command("Beenden", Command.SCREEN, 3);
startCommand = new Command("Start", Command.SCREEN, 1);
helpCommand = new Command("Hilfe", Command.SCREEN, 2);
gameCommand = new Command("Spiel", Command.SCREEN, 2);
winCommand = new Command("Gewinnen", Command.SCREEN, 2);
lightCommand = new Command("Licht On/Off", Command.SCREEN, 4);
}
else if (lang.equals("italian")) {

handNames[1] = "Coppia"; 
handNames[2] = "Doppia Coppia"; 
handNames[3] = "Tris"; 
handNames[4] = "Scala"; 
handNames[5] = "Colore"; 
handNames[6] = "Full"; 
handNames[7] = "Poker"; 
handNames[8] = "Scala Massima"; 
handNames[9] = "Scala Reale"; 
noHandName = "Niente";
betLabel = "Punta: $";
loseTitle = "HAI PERSO";
winTitle = "HAI VINTO";
helpTitle = "AIUTO GIOCO";
helpBetLine1 = "Usa le frecce di";
helpBetLine2 = "destra e sinistra";
helpBetLine3 = "per scommettere";
helpDealLine1 = "da $1 a $5, e poi";
helpDealLine2 = "premi il bottone.";
helpHoldLine1 = "Scegli le carte";
helpHoldLine2 = "da tenere usando";
helpHoldLine3 = "i tasti da 1 a 5.";
helpHoldLine4 = "Quindi premi il";
helpHoldLine5 = "bottone di fuoco.";
helpNewPlayLine1 = "Premi il bottone";
helpNewPlayLine2 = "per rigiocare.";
loseLine1 = "Spiacente, hai";
loseLine2 = "perso la partita.";
loseLine3 = "Puoi riprovare";
loseLine4 = "Selezionando il";
loseLine5 = "bottone 'Start'.";
winLine1 = "Congratulazioni!";
winLine2 = "Record stabilito.";
winLine3 = "E' stato salvato.";
winLine4 = "Premi 'Start' per";
winLine5 = "tornare al gioco.";
quitCommand = new Command("Esci", Command.SCREEN, 3);
startCommand = new Command("Inizia", Command.SCREEN, 1);
helpCommand = new Command("Aiuto", Command.SCREEN, 2);
gameCommand = new Command("Gioco", Command.SCREEN, 2);
winCommand = new Command("Vincita", Command.SCREEN, 2);
lightCommand = new Command("Luce On/Off", Command.SCREEN, 4);
}
else if (lang.equals("french")) {

handNames[1] = "Paire de Valets"; 
handNames[2] = "Deux paires"; 
handNames[3] = "Brelan"; 
handNames[4] = "Quinte"; 
handNames[5] = "Colore"; 
handNames[6] = "Full"; 
handNames[7] = "Carr\u00e9"; 
handNames[8] = "Quinte Flush"; 
handNames[9] = "Quinte Flush R."; 
noHandName = "Rien";
betLabel = "Pari: $";
loseTitle = "VOUS D\u00c9TRUISEZ";
winTitle = "VOUS GAGNEZ";
helpTitle = "GAME AIDE";
helpBetLine1 = "Use left, right";
helpBetLine2 = "arrow keys to bet";
helpBetLine3 = "from $1 to $5.";
helpDealLine1 = "Then press fire";
helpDealLine2 = "button to go on.";
helpHoldLine1 = "Select the cards";
helpHoldLine2 = "to hold, using the";
helpHoldLine3 = "keys from 1 to 5.";
helpHoldLine4 = "Then press fire";
helpHoldLine5 = "button to go on.";
helpNewPlayLine1 = "Press fire button";
helpNewPlayLine2 = "for a new play.";
loseLine1 = "Sorry, but you";
loseLine2 = "lose this game.";
loseLine3 = "Please retry.";
loseLine4 = "Hit 'Start' button";
loseLine5 = "to restart game.";
winLine1 = "Congratulations!";
winLine2 = "This is top score.";
winLine3 = "I have saved it.";
winLine4 = "Hit 'Start' button";
winLine5 = "to restart game.";
quitCommand = new Command("Sortir", Command.SCREEN, 3);
startCommand = new Command("D\u00e9marrent", Command.SCREEN, 1);
helpCommand = new Command("Aide", Command.SCREEN, 2);
gameCommand = new Command("Jeu", Command.SCREEN, 2);
winCommand = new Command("Victoire", Command.SCREEN, 2);
lightCommand = new Command("Lumi\u00e8re On/Off", Command.SCREEN, 4);
}
else if (lang.equals("spanish")) {
handNames[1] = "Jotas o mas"; 
handNames[2] = "Dobles parejas"; 
handNames[3] = "Trio"; 
handNames[4] = "Escalera"; 
handNames[5] = "Color"; 
handNames[6] = "Full"; 
handNames[7] = "Poker"; 
handNames[8] = "Escalera de color"; 
handNames[9] = "Escalera real"; 
noHandName = "Nada";
betLabel = "Apuesta: $";
loseTitle = "USTED PIERDE";
winTitle = "USTED GANA";
helpTitle = "AYUDA DEL JUEGO";
helpBetLine1 = "Use left, right";
helpBetLine2 = "arrow keys to bet";
helpBetLine3 = "from $1 to $5.";
helpDealLine1 = "Then press fire";
helpDealLine2 = "button to go on.";
helpHoldLine1 = "Select the cards";
helpHoldLine2 = "to hold, using the";
helpHoldLine3 = "keys from 1 to 5.";
helpHoldLine4 = "Then press fire";
helpHoldLine5 = "button to go on.";
helpNewPlayLine1 = "Press fire button";
helpNewPlayLine2 = "for a new play.";
loseLine1 = "Sorry, but you";
loseLine2 = "lose this game.";
loseLine3 = "Please retry.";
loseLine4 = "Hit 'Start' button";
loseLine5 = "to restart game.";
winLine1 = "Congratulations!";
winLine2 = "This is top score.";
winLine3 = "I have saved it.";
winLine4 = "Hit 'Start' button";
winLine5 = "to restart game.";
quitCommand = new Command("Terminar", Command.SCREEN, 3);
startCommand = new Command("Empiezan", Command.SCREEN, 1);
helpCommand = new Command("Ayuda", Command.SCREEN, 2);
gameCommand = new Command("Juego", Command.SCREEN, 2);
winCommand = new Command("Triunfo", Command.SCREEN, 2);
lightCommand = new Command("Luz On/Off", Command.SCREEN, 4);
}
// Help, Game and Win are rebuilt but not added here; start(), help(), game() and checkResult add
// them when their screens need them.
addCommand(quitCommand);
if (!showingInfo) addCommand(startCommand);
addCommand(lightCommand);
}
//end set language

private void loadTopScore () {
	
ByteArrayInputStream input;
DataInputStream dataIn;
try {
// Creates the store named PTop if it does not exist.
recordStore = RecordStore.openRecordStore("PTop", true);
}
catch ( RecordStoreException rsre ) { System.out.println ("Failed open topscore"); }
try {
int rec = 0;
// The comparator always answers 1, so the enumeration is not ordered by content; every record is
// read, and the last one read sets topScore.
RecordEnumeration re = recordStore.enumerateRecords( null, this, true );
while ( re.hasNextElement( ) ) {
rec = re.nextRecordId( );
byte[] data = recordStore.getRecord(rec);
input = new ByteArrayInputStream(data);
dataIn = new DataInputStream(input);
try { topScore = dataIn.readInt( ); } catch ( EOFException eofe ) {System.out.println ("Failed read topScore");}
}
recordStore.closeRecordStore();
} catch(RecordStoreException rse) { System.out.println(rse); }
  catch(IOException ioe) { System.out.println(ioe); }
// With no record, savedTopScore takes the default of 100.
savedTopScore = topScore;
}

void saveTopScore() {

topScoreDirty = true;
// Deleting and recreating the store leaves a single record after addRecord, so loadTopScore has
// only one value to read.
try { RecordStore.deleteRecordStore("PTop"); recordStore = RecordStore.openRecordStore("PTop", true); }
catch ( RecordStoreException rsre ) { System.out.println ("Failed open topscore"); }

ByteArrayOutputStream output = new ByteArrayOutputStream();
DataOutputStream dataOut = new DataOutputStream( output );

// Written as a four-byte big-endian int, the format that readInt in loadTopScore expects.
try { dataOut.writeInt(topScore); }
catch (IOException ioe) { System.out.println ("Failed to write topScore");
}
byte[] data = output.toByteArray();
 
try { recordStore.addRecord(data,0,data.length); recordStore.closeRecordStore(); savedTopScore = topScore; }
catch (RecordStoreException rse) { System.out.println ("Failed to write topScore"); 
}
}

//gameLoop and thread control
public void run () {
 // Each pass sleeps about 16 ms and handles input only during a started game. It then renders into
 // the buffer with paint() and pushes the buffer to the screen; serviceRepaints waits until
 // paint(Graphics) has copied it.
 while (gameThread != null) {
  try { Thread.sleep(16);  }
  catch (Exception e) { }
   if (playing && gameStarted)  checkButtons();
  if (canPaint) {
  paint();
  repaint();
  serviceRepaints();
  }
 }
}

/**
 * Resets every per-game value: 20 credits, bet 1, the betting phase and no holds. Start, Light,
 * Info and the language commands are hidden, and Help is offered in their place.
 */
public void start() { playing=true; won=false; lost=false; gameStarted=true;
                       newTopScore=false; pendingKey=0; phase=0; handRank=0;
                       resultShown=false; credits=20; animating=false; animFrame=0;
		       bet=1; for (int c=0; c<5; c++) held[c]=false;
removeCommand(startCommand);
removeCommand(lightCommand);
removeCommand(infoCommand);
addCommand(helpCommand);
showingHelp=false; showingInfo=false;
scoreSaved = false;
removeCommand(italianCommand);
removeCommand(germanCommand);
removeCommand(frenchCommand);
removeCommand(spanishCommand);
}

/**
 * The help overlay stays up until game() is chosen; keyPressed ignores keys while it is shown.
 */
public void help () { showingHelp=true;
removeCommand(helpCommand);
addCommand(gameCommand);
}

/**
 * Setting playing makes paint() draw the info overlay instead of the title screen.
 */
public void infoscr () { showingInfo=true; playing=true;
removeCommand(infoCommand);
removeCommand(startCommand);
addCommand(okCommand);
}
public void game () { showingHelp=false;
removeCommand(gameCommand);
addCommand(helpCommand);
}

/**
 * Clearing playing sends paint() back to the title screen.
 */
public void closeInfo () { showingInfo=false; playing=false;
removeCommand(okCommand);
addCommand(infoCommand);
}

/**
 * Only raises the flag; on the next frame drawOverlayText saves the score and plays the melody.
 */
public void win () { won=true;
}

public void pickCards () { //deal five random cards

for (int i=0; i<52; i++) deckUsed[i] = false; //return all cards to the deck

for (int t=0; t<5; t++) { cardIndices[t]=0; held[t]=false; }
handRank = 0;
resultShown = false;
handNames[0] = ""; //no combination yet

// A random index is drawn again until an unused card turns up, so the five cards are always
// distinct.
for (int i = 0; i < 5; i++) {
int card;
do {card = randomInt (0, 52);} while (deckUsed[card]); //skip cards already dealt
cardIndices[i] = card;
deckUsed[card] = true; //now out of the deck
}

for (int t = 0; t < 5; t++) { //calculate card ranks at start
  // Suit is index / 13 and rank is the remainder plus 2, so index 38 gives suit 2 and rank 38 - 26
  // + 2 = 14, an ace.
  cardSuits[t] = cardIndices[t] / 13;
  cardRanks[t] = (cardIndices[t] - cardSuits[t] * 13) + 2;
}

// Phase 1 makes drawTable show card faces and lets checkButtons treat keys 1 to 5 as hold toggles.
phase = 1;
}

/**
 * Evaluates the five cards from cardIndices and stores the category in handRank (0 to 9, matching
 * handNames). It then charges or pays credits based on bet, and updates the top score, the loss
 * state and the menu commands.
 */
public void checkResult() {

boolean  adjacent = false;
boolean  pair = false;
boolean  threeKind = false;
boolean  straight = false;
boolean  flush = false;
boolean  fourKind = false;
int have3Kind = 0;
handRank = 0;
int[] myRanks = new int[5];
for (int l = 0; l < 5; l++) { //load card ranks
  myRanks[l] = cardRanks[l];
}
for (int t = 0; t < 5; t++) { //calculate card ranks
  cardSuits[t] = cardIndices[t] / 13;
  myRanks[t] = (cardIndices[t] - cardSuits[t] * 13) + 2;
}

//sort ranks ascending
for (int i = 0; i < 4; i++) {
// Bubble sort into ascending order; the straight and same-rank checks below depend on sorted
// ranks.
for (int j = 1; j < 5 - i; j++) {
if (myRanks[j - 1] > myRanks[j]) {
  int temp = myRanks[j - 1];
  myRanks[j - 1] = myRanks[j];
  myRanks[j] = temp;
}
}
}

handNames[0] = noHandName;

// All five suits match. One deck cannot give a flush with a repeated rank, so the pair checks
// below cannot lower this rank.
if (cardSuits[0] == cardSuits[1] && cardSuits[0] == cardSuits[2] &&
cardSuits[0] == cardSuits[3] && cardSuits[0] == cardSuits[4]){
flush = true; handRank = 5;
}

// Counts how far the sorted ranks rise in steps of one; l reaches 5 only for five consecutive
// ranks. The ace is only rank 14, so 2-3-4-5-A stops at l = 4 and does not count as a straight.
int l = 1;
while (l < 5 && (myRanks[l] == myRanks[l - 1] + 1)) {
  
  l += 1; 
} //end while
if (l == 5) {
  straight = true; handRank = 4;
  //check for straight flush
  if (flush) {
  handRank = 8; //straight flush
  // A straight whose lowest card is above 9 runs from 10 to the ace.
  if (myRanks[0] > 9) handRank = 9; //royal flush
  }
}
// After sorting, four equal ranks are either the first four or the last four cards.
if ((myRanks[0] == myRanks[1] && myRanks[0] == myRanks[2] 
  && myRanks[0] == myRanks[3]) || (myRanks[1] == myRanks[2]
   && myRanks[1] == myRanks[3] && myRanks[1] == myRanks[4])) {
  //four of a kind
  fourKind = true; handRank = 7;
} 
if (!fourKind) {
  // Three equal neighbours make three of a kind; have3Kind keeps their rank so the pair loop skips
  // those cards.
  for (int j = 2; j < 5; j++) {
    if ((myRanks[j - 2] == myRanks[j - 1]) && (myRanks[j - 1] == myRanks[j])) {
      threeKind = true; handRank = 3;
      have3Kind = myRanks[j];
    } 
  } 
  // Pairs are counted only among neighbours outside the three of a kind. A first pair pays only
  // above rank 10 (jack or better), and a second pair sets two pair whatever its ranks. Example:
  // 3,3,9,Q,Q finds the low threes first, leaving handRank 0, then the queens set 2.
  for (int j = 1; j < 5; j++) {
    if (myRanks[j - 1] == myRanks[j] && myRanks[j] != have3Kind) {
      if (pair) { //two pair
        handRank = 2;
      } 
      else  {
        pair = true;
        //must be Jack or more
        if (myRanks[j] > 10) {
  	  handRank = 1;
	}
      } //end else
    } 
  } 
} 

// Three of a kind plus a separate pair; this overrides the rank 1 that a high pair may have set.
if (pair && threeKind) { //full house
handRank = 6;
}
//calcola score

switch (handRank) {
// A hand with nothing costs the bet; any other hand adds the bet times the multiplier for its
// handRank. Example: bet 3 with a flush adds 18, and bet 5 with a full house adds 45.
case 0:
credits -= 1*bet; 
break;
case 1:
credits += 1*bet; 
break;
case 2:
credits += 2*bet; 
break;
case 3:
credits += 3*bet; 
break;
case 4:
credits += 5*bet; 
break;
case 5:
credits += 6*bet; 
break;
case 6:
credits += 9*bet; 
break;
case 7:
credits += 25*bet; 
break;
case 8:
credits += 50*bet; 
break;
case 9:
credits += 250*bet; 
break;
}
resultShown = true;
// topScore is raised as soon as credits pass it. If credits later fall back to the saved top score,
// only the Win command is withdrawn and topScore keeps the raised value. It is written to storage
// only on the won screen.
if (credits>topScore) { topScore=credits; newTopScore=true;
		        removeCommand(helpCommand); addCommand(winCommand);
			}
else if (credits<1) { credits=0; lost=true; 
   removeCommand(helpCommand);
   addCommand(startCommand);
   addCommand(lightCommand);
   if (audioOn) melodies[1].play();
   }
else if (newTopScore && credits<=savedTopScore) {	newTopScore=false; 
		removeCommand(winCommand);
		addCommand(helpCommand);
	}
} //end checkresult

/**
 * Runs on the game thread, applies pendingKey, then clears it so each press acts once.
 */
public void checkButtons() {
switch (pendingKey) {
  case 1:
  case 2:
  case 3:
  case 4:
  case 5:
    // Holds can be toggled only while dealt cards wait for the draw; heldChanged mirrors held so
    // the draw animation knows which cards stay face up.
    if (phase == 1 && !resultShown) {
      if (held[pendingKey-1]) { held[pendingKey-1] = false; heldChanged[pendingKey-1] = false; }
      else if (!held[pendingKey-1]) {held[pendingKey-1] = true; heldChanged[pendingKey-1] = true;}
    }
    break;
  // Fire moves the hand along. In betting it deals, and with cards dealt and no result it draws.
  // After a result it returns to phase 0, showing card backs until the next fire deals again. It
  // does nothing during the draw animation.
  case 10: if (!animating) {
           if (phase==1) {
             if (!resultShown) changeCards();
             else if (resultShown) {resultShown=false; pickCards(); phase=0; }
           }
           else if (phase==0)  { resultShown=false; pickCards();}
           }
           break;
  default: break; 	
	}

pendingKey=0;
}

/**
 * Replaces every card that is not held, recomputes suits and ranks, then marks all five held so
 * all are drawn shifted. Setting animating first makes drawTable run the card-back animation
 * before the result text appears.
 */
public void changeCards () {	
	
animating=true;
for  (int a=0; a<5; a++) {                            //pesca carte
if (held[a] == false) { int card;
// deckUsed still marks the first five cards, so a discarded card cannot come back in the draw.
do {card = randomInt (0, 52);} while (deckUsed[card]); //skip cards already dealt
cardIndices[a] = card; deckUsed[card] = true; } //replace cards not held, mark them used
}
for (int m = 0; m < 5; m++) {
  cardSuits[m] = cardIndices[m] / 13; //determina rank/seme
  cardRanks[m] = (cardIndices[m] - cardSuits[m] * 13) + 2;
}
for (int b=0; b<5; b++) //after the draw, all cards held
held[b] = true;
checkResult();
}

int randomInt (int start, int end) {

// The unsigned shift clears the sign bit, so the remainder is never negative; the result lies
// between start and end - 1, for example 0 to 51 for randomInt(0, 52).
return (((random.nextInt()>>>1) % (end - start)) + start);
}

//disegno grafica
public void drawTable() {
        

// Held cards are drawn 3 pixels lower than the others.
int[] heights = new int[5]; //vertical offset of held cards
for (int i = 0; i < 5; i++) {
  if (held[i]) heights[i]=3;
  else if (!held[i]) heights[i]=0;
}

graphics.setGrayScale(255);

// A partial redraw clears only the card area and the two text strips, leaving the border and
// dividers from the last full redraw.
if (fullRedraw) graphics.fillRect(0,0, screenWidth, screenHeight);  
else graphics.fillRect(2,7, screenWidth-4, 37); //x, y, width, height

graphics.fillRect(2,47,screenWidth - 8,14); //x, y, width, height

graphics.fillRect(2,63,screenWidth - 8,13); //x, y, width, height

graphics.setGrayScale(0);

if (fullRedraw) {
graphics.drawRect(1,1,screenWidth-2,screenHeight-2); 
graphics.drawLine(2,45,screenWidth-2,45);
graphics.drawLine(2,62,screenWidth-2,62);
}

// While a result is shown, the credits and bet lines give way to the hand name and top score drawn
// in the same strips.
if (!resultShown) { //score
text=scoreLabel+credits;
textY = 74;
drawText();
}

if (!resultShown) { //bet
text=betLabel+bet;
textY = 58;
drawText();
}

if (phase == 1)  {

// Card ix starts at x = 6 + 18 * ix, so the five 17-pixel-wide outlines span x 6 to 95 of the
// 101-pixel buffer.
for (int ix=0; ix<5; ix++) {
graphics.setGrayScale(255);
graphics.fillRect(4+(ix*18)+3,(16+heights[ix])-8,16,32);
graphics.setGrayScale(0);
graphics.drawRect(3+(ix*18)+3,(15+heights[ix])-8,17,33);
graphics.setGrayScale(0);
// A 10 has two digits, so it starts 3 pixels further left than the single-character ranks.
if (cardRanks[ix] == 10)  
graphics.drawString(String.valueOf(cardRanks[ix]), 6+(ix*18)+3,(32+heights[ix])-8, Graphics.TOP | Graphics.LEFT);
else if (cardRanks[ix] == 11)  
graphics.drawString("J", 9+(ix*18)+3,(32+heights[ix])-8, Graphics.TOP | Graphics.LEFT);
else if (cardRanks[ix] == 12)  
graphics.drawString("Q", 9+(ix*18)+3,(32+heights[ix])-8, Graphics.TOP | Graphics.LEFT);
else if (cardRanks[ix] == 13)  
graphics.drawString("K", 9+(ix*18)+3,(32+heights[ix])-8, Graphics.TOP | Graphics.LEFT);
else if (cardRanks[ix] == 14)  
graphics.drawString("A", 9+(ix*18)+3,(32+heights[ix])-8, Graphics.TOP | Graphics.LEFT);
else 
graphics.drawString(String.valueOf(cardRanks[ix]), 9+(ix*18)+3,(32+heights[ix])-8, Graphics.TOP | Graphics.LEFT);
// Images 0 to 3 are the suit symbols, chosen by cardSuits.
graphics.drawImage(cardImages[cardSuits[ix]],(6+(ix*18)+3), 18+heights[ix]-8, Graphics.TOP | Graphics.LEFT);

}

if (resultShown) {

	// Replaced cards, those with heldChanged false, are covered by the card back while animFrame
	// counts 0, 1, 2, 3, which is four frames. On the fourth frame the animation ends, heldChanged
	// is cleared and a paying hand plays melody 2.
	if (animating) {

	//cover the replaced cards for a few frames
	for (int ix2=0; ix2<5; ix2++) {
        if (!heldChanged[ix2]) graphics.drawImage(cardImages[4],(3+(ix2*18)+3), 15+heights[ix2]-8, Graphics.TOP | Graphics.LEFT);
        }
	if (animFrame>2) { animating=false; animFrame=0; for (int j=0; j<5; j++) heldChanged[j]=false; if (handRank>0 && audioOn) melodies[2].play();} 
	else animFrame++;

	}
	
	else {
   text=handNames[handRank];
   textY = 58;
   drawText();
	
	text=topScoreLabel+topScore;
   	textY = 74;
   	drawText();
	}
}

} //end phase1

else {
  // During betting, five card backs are shown instead of faces.
  for (int jx=0; jx<5; jx++) {
      graphics.drawImage(cardImages[4],(3+(jx*18)+3), 15+heights[jx]-8, Graphics.TOP | Graphics.LEFT);
      }
    }

// Later frames redraw only the changing regions until an overlay sets the flag again.
fullRedraw=false;
}

/**
 * animFrame cycles 0 to 5 here, and titles are drawn only below 3, so they blink on for three
 * frames and off for three.
 */
void drawOverlay() {

graphics.setGrayScale(255);
graphics.fillRect(0,0, screenWidth, screenHeight);
graphics.setGrayScale(0);
drawOverlayText();
if (animFrame == 5 ) animFrame=0; else animFrame++;
fullRedraw=true;
}

/**
 * Help takes priority over loss, and loss over win; the info text is checked with its own if after
 * that chain.
 */
void drawOverlayText() {

if (showingHelp) {
      if (animFrame<3) {
	text=helpTitle;
	textY = 11;
	drawText();
	}

	// The help lines match the current stage of the hand: betting, choosing holds, or looking at a
	// result.
	if (phase == 0) {
	text=helpBetLine1;
	textY = 27;
	drawText();
	text=helpBetLine2;
	textY = 39;
	drawText();
	text=helpBetLine3;
	textY = 51;
	drawText();
	text=helpDealLine1;
	textY = 63;
	drawText();
	text=helpDealLine2;
	textY = 75;
	drawText();
	}

	else if (phase == 1 && !resultShown) {
	text=helpHoldLine1;
	textY = 27;
	drawText();
	text=helpHoldLine2;
	textY = 39;
	drawText();
	text=helpHoldLine3;
	textY = 51;
	drawText();
	text=helpHoldLine4;
	textY = 63;
	drawText();
	text=helpHoldLine5;
	textY = 75;
	drawText();
	}
	
	else if (phase == 1 && resultShown) {
	text=helpNewPlayLine1;
	textY = 39;
	drawText();
	text=helpNewPlayLine2;
	textY = 51;
	drawText();
	}
	
        }
	
	else if (lost) {
	if (animFrame<3) {
	text=loseTitle;
	textY = 11;
	drawText();
	  removeCommand(helpCommand);
	  addCommand(startCommand);
	  addCommand(lightCommand);
	  }

	text=loseLine1;
	textY = 27;
	drawText();
	text=loseLine2;
	textY = 39;
	drawText();
	text=loseLine3;
	textY = 51;
	drawText();
	text=loseLine4;
	textY = 63;
	drawText();
	text=loseLine5;
	textY = 75;
	drawText();
	}
	
	else if (won) {
	// scoreSaved makes the save, the win melody and the command swap happen once, on the first
	// frame of the won screen.
	if (!scoreSaved) { if (audioOn) melodies[0].play(); saveTopScore();
			   scoreSaved=true; removeCommand(winCommand); addCommand(startCommand);
	                   addCommand(lightCommand);
      }
	if (animFrame<3) {
	text=winTitle;
	textY = 11;
	drawText();
	}
	text=winLine1;
	textY = 27;
	drawText();
	text=winLine2;
	textY = 39;
	drawText();
	text=winLine3;
	textY = 51;
	drawText();
	text=winLine4;
	textY = 63;
	drawText();
	text=winLine5;
	textY = 75;
	drawText();
	}
      if (showingInfo) {
	if (animFrame<3) {
	text="INFO";
	textY = 11;
	drawText();
	}
	text="SelvoNia 1.0";
	textY = 27;
	drawText();
	text="(C) 2001 Sample Studio.";
	textY = 39;
	drawText();
	text="www.cardgames.example";
	textY = 51;
	drawText();
	text="wap.cardgames.example";
	textY = 63;
	drawText();
	text="Visit us for more";
	textY = 75;
	drawText();
	}

}
  ///////////////////////////////////////////////////////////////
protected void keyPressed(int keyCode) {

// Keys are ignored while help, win or loss is shown. Left and right change the bet only during
// betting, within 1 to 5. If a number key is also mapped to a game action, the second switch
// overwrites pendingKey with the number.
if (!(showingHelp || won || lost)) {
switch (this.getGameAction(keyCode)) {
case LEFT: if (phase==0 && bet>1) bet--; break;
case RIGHT: if (phase==0 && bet<5) bet++; break;
case FIRE: pendingKey=10; break;
default: break;
}
switch (keyCode) { 
case KEY_NUM1: pendingKey = 1; break; 
case KEY_NUM2: pendingKey = 2; break;
case KEY_NUM3: pendingKey = 3; break;
case KEY_NUM4: pendingKey = 4; break;
case KEY_NUM5: pendingKey = 5; break;
default: break;
}
}
}

/**
 * Only copies the off-screen buffer; all drawing happens on the game thread in paint().
 */
public void paint (Graphics g) {

g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
}

/**
 * Until the title image (cardImages[5], the last one loaded) exists, this shows a wait message and
 * loads images and melodies. needsLoad allows only one attempt, even when loading throws. After
 * that it draws the title screen, the table or an overlay.
 */
public void paint () {

canPaint=false;
if (cardImages[5] == null) {
text = "...WAIT...";
// Pushed to the screen here so the wait message is visible during the load, which blocks this
// thread.
drawMessage("a second");
repaint();
serviceRepaints();
if (needsLoad) { needsLoad = false;
	try {loadImages("selvoNia\\graphics.bin"); loadMusic("selvoNia\\sounds.bin");	}
catch(IOException e) { System.out.println("\n\nIOerror loading media!!!\n"); } 
catch (Exception ioe) { System.out.println("\n\nerror loading media!!!\n"); }
}
canPaint=true;
}

else {

if (!playing) { //title screen
text = "An-Poker";
drawMessage("by");
}
else if (!(showingHelp||won||lost||showingInfo)) {
if (playing && gameStarted) drawTable();
}
else drawOverlay();
canPaint=true;
}
}

void drawMessage(String message) {
graphics.setGrayScale(255);
graphics.fillRect(0,0, screenWidth, screenHeight);
// Start is offered once the title image exists; adding a command that is already present has no
// effect.
if (cardImages[5] != null) {
graphics.drawImage(cardImages[5],39, 24, Graphics.TOP | Graphics.LEFT);
addCommand(startCommand);
}
graphics.setGrayScale(0);
textY = 19;
drawText();
text = message; 
textY = 58;
drawText();
graphics.drawString("wap.cardgames.example", centerX, 74, Graphics.HCENTER | Graphics.BASELINE); 
} 

void drawText() {
// Centres text horizontally, with its baseline at textY; callers set both fields first.
graphics.drawString(text, centerX, textY, Graphics.HCENTER | Graphics.BASELINE); 
}

/**
 * Always returns RecordComparator.FOLLOWS (1), so the enumeration imposes no ordering based on
 * content.
 */
public int compare(byte[] p1, byte[] p2) { return 1;}

//menu commands section

public void lightOnOff() {
// Toggles the display backlight through the Light class.
lightOn = !lightOn;
if (lightOn) Light.setLightOn();
else Light.setLightOff();
}

public void audioOnOff() {
// Only one of the two audio commands is in the menu at a time; every melody call checks audioOn
// before playing.
if (audioOn) {
removeCommand(audioOffCommand);
audioOn = false;
addCommand(audioOnCommand);
}
else {
removeCommand(audioOnCommand);
audioOn = true;
addCommand(audioOffCommand);
}
}

public void loadImages(String address) throws Exception { 

// 102 bytes fit the largest image, the card back: 24 / 8 * 34 = 102.
byte[] rawData = new byte[102];
int width = suitWidth; int destWidth = suitDestWidth; int height = suitHeight;

InputStream in = Connector.openInputStream("resource:"+address);
ExtendedImage img;

for (int i=0; i<6; i++) {

// Images 0 to 3 use the suit sizes, 4 the card back and 5 the title, the same indices that
// drawTable and drawMessage use.
if (i==4) { width = cardBackWidth; destWidth = cardBackDestWidth; height = cardBackHeight; }
else if (i>=5) { width = titleWidth; destWidth = titleDestWidth; height = titleHeight; }

img = new ExtendedImage(Image.createImage(width, height));

// Pixel data is read at one bit per pixel, width / 8 bytes per row, one image after another from
// the same stream. A suit takes 16 / 8 * 13 = 26 bytes and the title 3 * 20 = 60.
in.read(rawData, 0, ((width/8)*height));
img.setPixels(rawData, 0, 0, width, height);
// Drawing into a narrower image crops the stored width down to the drawn width.
cardImages[i] = Image.createImage(destWidth, height);
cardImages[i].getGraphics().drawImage(img.getImage(), 0, 0, Graphics.TOP | Graphics.LEFT);
}
in.close();
}

public void loadMusic(String address) throws Exception {

DataInputStream in = new DataInputStream(Connector.openInputStream("resource:"+address));

// For each melody, reads one int that is multiplied by 5 for the MelodyPlayer constructor, then
// three pairs of ints passed to appendNote. A resource that ends too soon throws EOFException,
// which paint() catches.
for (int i = 0; i < melodyCount; i++){
        melodies[i] = new MelodyPlayer(in.readInt() * 5);
        for (int j = 0; j < notesPerMelody; j++){
        melodies[i].appendNote(in.readInt(), in.readInt());
        }
}
in.close();
}

}
