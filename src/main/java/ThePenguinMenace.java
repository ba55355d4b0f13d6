/*
 * Runs the MIDlet lifecycle around one GameScreen canvas and holds the static helpers the game
 * uses: big-endian resource reading, an RMS save, a per-language string table, a reference-counted
 * image cache, outlined and wrapped text, a scrolling menu, a selectable list and MIDI playback.
 * Nearly all state is static, so one menu and one list exist at a time. Reads belong between
 * openResource and closeResource, images must be loaded before drawSprite uses them, and menus and
 * lists must be set up before they are drawn or navigated. Ids at or above resourceNames.length
 * are sprite slots mapped through spriteDefs.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;

/**
 * Extends MIDlet so the platform drives startApp, pauseApp and destroyApp; GameScreen.instance is
 * the single canvas these hooks create, show, pause and resume, and most other members are static
 * helpers that the canvas calls.
 */
public class ThePenguinMenace extends MIDlet
{
    /**
     * Set by exitGame so a second call neither stops the thread again nor calls notifyDestroyed
     * twice; startApp clears it whenever it builds a fresh GameScreen, which lets exitGame work
     * once more for the new screen.
     */
    private static boolean destroyed;
    /**
     * Colour of the outline or shadow pass in drawOutlinedText; setOutlineColor writes all three
     * components together, and every later outlined string uses them until the next call.
     */
    public static int outlineRed;
    public static int outlineGreen;
    public static int outlineBlue;
    /**
     * The stream opened by openResource. readByte, readShort and the array readers all pull from
     * it in order, so the reads must follow the file layout exactly; closeResource closes it and
     * sets it back to null.
     */
    private static InputStream resourceStream;
    /**
     * Counts payload bytes consumed after the 4-byte length header; openResource resets it to 0
     * and each read helper adds the bytes it took.
     */
    private static int resourcePos;
    /**
     * Payload length from the header of the open resource, as returned by openResource.
     */
    private static int resourceLength;
    /**
     * Shared buffer for readByte (one byte) and readShort (two bytes). It is reused on every call,
     * so each helper turns its bytes into a value before the next read overwrites them.
     */
    private static byte[] scratchBytes = new byte[4];
    /**
     * Non-null only between openRecordStore and closeRecordStore in loadGame and saveGame;
     * closeStore uses it to close a store that an exception left open.
     */
    private static RecordStore recordStore;
    /**
     * Seeded from the clock at class load, so sequences differ from run to run; nextRandom masks
     * its output to a non-negative range.
     */
    private static Random random = new Random(System.currentTimeMillis());
    /**
     * margin and padding space the scroll arrows from the edges of the menu and list; margin is
     * also the arrow size handed to drawArrow. setMenuSpacing sets both to 5.
     */
    private static int margin;
    private static int padding;
    /**
     * Fill colour of the scroll arrows. It is painted over the dim colour, two rows smaller, so
     * each arrow gets a one-pixel darker rim.
     */
    private static int highlightRed;
    private static int highlightGreen;
    private static int highlightBlue;
    /**
     * Rim colour of the scroll arrows, painted first at full size.
     */
    private static int dimRed;
    private static int dimGreen;
    private static int dimBlue;
    /**
     * Extra pixels added to the font height for each menu and list row; menuItemHeight and
     * listItemHeight both include it, so changing it changes scrolling steps as well as spacing.
     */
    private static int lineSpacing;
    /**
     * Text colour of the selected row in the vertical list, unless that row is disabled.
     */
    private static int selectedRed;
    private static int selectedGreen;
    private static int selectedBlue;
    /**
     * Text colour of the row at hoverIndex while that row is not the selected one.
     */
    private static int altRed;
    private static int altGreen;
    private static int altBlue;
    /**
     * Red and green of a disabled list row; drawList fixes its blue at 0.
     */
    public static int disabledRed;
    public static int disabledGreen;
    public static int pendingInput;
    /**
     * Lets navigateList step over rows marked in itemDisabled; setupList sets it to false, so
     * disabled rows stay selectable unless it is changed later.
     */
    private static boolean skipDisabled;
    /**
     * When true, wrapText neither measures nor inserts a space between words, so the words on one
     * line run together.
     */
    public static boolean noSpaceWrap;
    /**
     * Rows of the menu set by initMenu; clearMenu drops it together with menuFont, after which
     * drawMenu and menuItemHeight cannot be called.
     */
    public static String[] menuItems;
    private static int menuX;
    private static int menuY;
    private static int menuWidth;
    private static int menuHeight;
    /**
     * Bit 1 centres each row on the menu's middle, bit 2 vertically centres a short menu through
     * scrollOffset, and bit 4 enables scrolling together with the blinking arrows.
     */
    private static int menuFlags;
    private static Font menuFont;
    /**
     * Flags passed to drawOutlinedText for every menu row: bit 1 outlines, bit 2 makes the outline
     * four-sided.
     */
    private static int menuTextFlags;
    private static int menuRed;
    private static int menuGreen;
    private static int menuBlue;
    /**
     * Pixel shift of the menu rows from menuY. It is positive only after the initial centring;
     * during scrolling it stays between scrollLimit and 0, and a negative value means rows are
     * hidden above.
     */
    public static int scrollOffset;
    /**
     * Lowest scrollOffset allowed: the menu height minus the height of all rows, negative when the
     * rows overflow the box.
     */
    private static int scrollLimit;
    /**
     * Toggled every 500 ms by tickBlink. The up arrows show while it is true and the down arrows
     * while it is false, so the two alternate instead of flashing together.
     */
    private static boolean blinkOn;
    private static int blinkCounter;
    /**
     * Puts the menu's arrow column right of the menu and widens the menu clip by two margins to
     * include it.
     */
    private static boolean scrollbarLeft;
    /**
     * Rows of the list; a null entry is skipped by navigation and takes no row on screen, so
     * indices stay stable while gaps vanish.
     */
    public static String[] listLabels;
    /**
     * Icons drawn beside the selected row (listIcons) or any other row (listAltIcons), indexed
     * like listLabels; setupList loads each one and clearList releases each one.
     */
    private static short[] listIcons;
    private static short[] listAltIcons;
    /**
     * Icon drawn over every disabled row; a negative value means none, and then it is neither
     * loaded nor released.
     */
    private static short selectedIcon;
    /**
     * Parallel to listLabels; a true entry draws that row in the disabled colour and, with
     * skipDisabled, makes navigation pass it.
     */
    public static boolean[] itemDisabled;
    private static int listX;
    public static int listY;
    private static int listWidth;
    private static int listHeight;
    /**
     * Bit 1 centres rows, bit 2 switches to a horizontal selector that shows one entry with side
     * arrows, and bit 4 wraps navigation from one end to the other.
     */
    private static int listFlags;
    private static Font listFont;
    private static int listAlign;
    private static int listRed;
    private static int listGreen;
    private static int listBlue;
    /**
     * Vertical shift of the list rows from listY. drawList nudges it half a row per frame towards
     * the selected row, and a negative value means rows are hidden above.
     */
    public static int listScroll;
    /**
     * Index into listLabels of the current row; setupList and navigateList leave it on a non-null
     * label.
     */
    public static int selectedIndex;
    /**
     * Row drawn in the alt colour when not selected; setupList sets -1, meaning none.
     */
    private static int hoverIndex;
    /**
     * Index 0 to 4 into every per-language array, in the order of languageCodes; saveGame stores
     * it as the first byte of the record.
     */
    public static byte language;
    /**
     * Set by loadGame when the stored index lies past the last language and
     * GameScreen.detectLocale returns false.
     */
    public static boolean languageUnset;
    /**
     * Every localized array below holds one entry per code here, in the same order, because
     * getString and localize index them directly with language.
     */
    public static final String[] languageCodes = {"en", "fr", "de", "it", "es"};
    public static final String[] languageNames = {"English", "Français", "Deutsch", "Italiano", "Español"};
    public static final String[] yesLabels = {"Yes", "Oui", "Ja", "Si", "Sí"};
    public static final String[] noLabels = {"No", "Non", "Nein", "No", "No"};
    public static final String[] backLabels = {"Back", "Retour", "Zurück", "Indietro", "Atrás"};
    public static final String[] okLabels = {"Ok", "Ok", "Ok", "Ok", "Ok"};
    public static final String[] cancelLabels = {"Cancel", "Annuler", "Abbrechen", "Annulla", "Cancelar"};
    public static final String[] removeLabels = {"Remove", "Effacer", "Remove", "Remove", "Remove"};
    public static final String[] pauseLabels = {"Pause", "Pause", "Pause", "Pausa", "Pausa"};
    public static final String[] pleaseWaitLabels = {"Please wait…", "Veuillez patienter…", "Bitte warten...", "Attendere prego...", "Por favor, espere..."};
    /**
     * Shown by saveGame through GameScreen.errorMessage when the record store is full.
     */
    private static String[] freeMemoryLabels = {"Free some memory!", "Libérez de la mémoire !", "Sorgen Sie für mehr Speicherplatz!", "E’ necessario maggior spazio di memoria!", "¡Libera algo de memoria!"};
    public static final String[] offLabels = {"Off", "Désactivé", "Aus", "Disattivato", "Desactivado"};
    private static String[] lowLabels = {"Low", "Bas", "Leise", "Basso", "Bajo"};
    private static String[] normalLabels = {"Normal", "Normal", "Normal", "Normale", "Normal"};
    public static final String[] onLabels = {"On", "Activé", "Ein", "Attivato", "Activado"};
    public static final String[] quitPromptLabels = {"Do you want to quit?", "Voulez-vous quitter ?", "Möchten Sie das Spiel beenden?", "Preferisci terminare il gioco?", "¿Quieres abandonar?"};
    public static final String[] menuPromptLabels = {"Do you want to go back to the main menu?", "Voulez-vous revenir au menu principal ?", "Möchtest du zurück ins Hauptmenü?", "Tornare al menu principale?", "¿Quieres volver al menú principal?"};
    public static final String[] resetLabels = {"Reset game", "Réinitialiser", "Zurücksetzen", "Ripristina", "Restablecer juego"};
    public static final String[] deleteSavesLabels = {"Do you really want to delete all your saves?", "Voulez-vous vraiment effacer toutes vos sauvegardes ?", "Möchtest du wirklich alle gespeicherten Spiele löschen?", "Eliminare tutti i dati salvati?", "¿Estás seguro que quieres borrar todos los datos?"};
    public static final String[] playLabels = {"Play", "Jouer", "Spielen", "Gioca", "Juegar"};
    public static final String[] highScoresLabels = {"HighScores", "HighScores", "High Scores", "Punteggi massimi", "Puntuación máxima"};
    public static final String[] optionsLabels = {"Options", "Options", "Optionen", "Opzioni", "Opciones"};
    public static final String[] soundLabels = {"Sound", "Son", "Sound", "Audio", "Sonido"};
    public static final String[] vibrateLabels = {"Vibrate", "Vibreur", "Vibration", "Vibratore", "Vibrador"};
    public static final String[] helpLabels = {"Help", "Aide", "Hilfe", "Aiuto", "Ayuda"};
    public static final String[] controlsLabels = {"Controls", "Contrôles", "Steuerung", "Comandi", "Controles"};
    public static final String[] instructionsLabels = {"Instructions", "Instructions", "Anleitung", "Istruzioni", "Instrucciones"};
    public static final String[] creditsLabels = {"Credits", "Crédits", "Credits", "Credits", "Credits"};
    public static final String[] quitLabels = {"Quit", "Quitter", "Beenden", "Esci", "Abandonar"};
    public static final String[] languageLabels = {"Language", "Langue", "Sprache", "Lingua", "Idioma"};
    /**
     * Each '=' is a forced line break for wrapText. A space right after '=' adds nothing, because
     * the line has just been emptied and an empty word goes in without a separating space.
     */
    public static final String[] controlsHelpLines = {
        "Use directional pad (or 2, 8, 4, 6) to move Leo and Flex.=Use action key (or 5) to whip Flex straight forward, or to grapple around (on grapple tiles). Long Up and Down slightly moves the camera.",
        "Déplacer Léo et Flex avec le pad directionnel ou 2, 8, 4, 6.=Lancer Flex tout droit avec la touche action ou 5, ou bien comme grappin (depuis et sur les cases grappin uniquement).=Haut et Bas longs permettent de légèrement déplacer la caméra.",
        "Mit Hilfe der Richtungstasten (oder 2, 8, 4, 6) Leo und Flex bewegen.= Mit der Action-Taste (oder 5) Flex geradeaus schleudern, oder greifen (auf Greiferplatten). Durch langes Drücken auf die Aufwärts- und Abwärtstasten wird die Kamera leicht bewegt.",
        "Utilizzare il pad direzionale (o 2, 8, 4, 6) per spostare Leo e Flex.=Tasto action (o 5) per lanciare Flex in avanti o per usarlo come rampino (unicamente sulle caselle rampino). Su e Giù tenuto lungo sposta leggermente la camera.",
        "Utiliza la tecla direccional (o 2, 8, 4, 6) para desplazar a Leo y Flex.=Utiliza la tecla acción o 5 para lanzar a Flex, o para luchar (sobre cajas lanzadera). Pulsa durante un rato las teclas de Arriba y abajo para desplazar ligeramente la cámara."
    };
    /**
     * Each '=' starts a new line, so the heading and each '- ' point come out on lines of their
     * own, further wrapped to the width.
     */
    public static final String[] missionLines = {
        "Your mission's brief:=- Stop the metal scraps from exiting the room.=- Move the crates on the blue pipe to destroy the system.=- Run for your life through the exit door before the room explodes.=- Pause key allows for moving the camera through the entire level.",
        "Votre mission :=- Empêcher la ferraille de sortir de la salle.=- Déplacer les caisses sur le tuyau bleu pour bloquer le système.=- Prendre ses pattes à son bec pour trouver la sortie avant l'explosion.=- La touche Pause permet de voir la totalité de la salle.",
        "Ihre Aufgabe:=- Verhindern, dass der Schrott aus dem Raum gelangt.=- Die Kisten auf dem blauen Rohr verschieben, um das System zu zerstören.=- Rennen Sie durch den Ausgang um Ihr Leben, bevor der Raum explodiert.=- Mit der Pause-Taste kann die Kamera durch den ganzen Level bewegt werden.",
        "Missione:=- Impedire alla ferraglia di uscire dal locale.=- Sposta le casse sul tubo blu per ingolfare il sistema.=- Tagliare la corda al più presto e uscire prima che salti tutto per aria.=- Il tasto pausa permette di muovere la camera per tutto il livello.",
        "Tu misión:=- Evitar que la chatarra salga de la habitación.=- Desplaza las cajas sobre el tubo azul para destruir el sistema.=- Salva el pellejo atravesando la puerta de salida antes de que explote la habitación.=- La tecla de pausa permite desplazar la cámara por todo el nivel."
    };
    /**
     * Private arrays such as this one are reached only through their position in stringTable and
     * getString.
     */
    private static String[] helloLabels = {"Hello", "Hello", "Hallo", "Hello", "Hola"};
    private static String[] titleLabels = {"To Flex or not to Flex", "To Flex or not to Flex", "Flexen oder nicht Flexen", "To Flex or not to Flex", "Flex o no Flex"};
    private static String[] boingTitle = {"Boing Flap", "Boing Flap", "Boing Flap", "Boing Flap", "Boing Flap"};
    private static String[] dieTitle = {"Die Penguins Die", "Mort aux Pingouins", "Tod den Pinguinen", "Morite pinguini, morite", "Muerte a los pingüinos"};
    private static String[] metallicTitle = {"Metallic Trick", "Métal Brutal", "Metallic Trick", "Trucco metallico", "Trampa metálica"};
    private static String[] aeroLeoTitle = {"AeroLeo", "AéroLéo", "AeroLeo", "AeroLeo", "AeroLeo"};
    private static String[] beakBusterTitle = {"Beak Buster", "Prise de Bec", "Schnabelbrecher", "Becco in volata", "Salto Beak Buster"};
    private static String[] fromAToZTitle = {"From A to Z", "D'un bout à l'autre", "Von A bis Z", "Dalla A alla Z", "De la A a la Z"};
    private static String[] antiflexiTitle = {"Antiflexi de Leo", "Antiflexi de Léo", "Antiflexi de Leo", "Antiflexi di Leo", "Antiflexi de Leo"};
    private static String[] fourSeasonsTitle = {"Four Seasons", "Quatre Saisons", "Vier Jahreszeiten", "Quattro stagioni", "Cuatro Estaciones"};
    private static String[] flyingCarpetsTitle = {"Flying Carpets", "Tapis Volants", "Fliegende Teppiche", "Tappeti volanti", "Alfombras voladoras"};
    private static String[] mazeTitle = {"A-Maze-Inc", "Labyrinthe", "Labyrinth", "Labirintico", "Laberinto "};
    private static String[] discoveryLines = {"Ahaa, so this is where they're building their damned machine…", "Alors c'est ici qu'ils fabriquent leur fichue machine…", "Aha, hier bauen sie also ihre verdammte Maschine…", "Ah-ha, ecco dove costruiscono la dannata macchina…", "Ahaa, entonces es aquí donde fabrican su maldita máquina…"};
    private static String[] startHintLines = {"Yes, start by looking around using LEFT and RIGHT.", "Oui, pour commencer à explorer, va à DROITE et à GAUCHE.", "Ja, sieh dich mit LINKS und RECHTS erst einmal um.", "Sì, dai un’occhiata in giro andando a SINISTRA e a DESTRA.", "Sí, para empezar a explorar, utiliza IZQUIERDA y DERECHA."};
    private static String[] exitDoorLines = {"Look, an EXIT door! It is closed.", "Tiens, une porte EXIT ! Elle est fermée.", "Oh, eine Ausgangstür! Sie ist geschlossen.", "Guarda, un porta di USCITA! Ma è chiusa.", "Mira, ¡una puerta de SALIDA! Está cerrada."};
    private static String[] heatWarningLines = {"Don't worry, we'll escape through it if it gets too hot in here... ", "T'inquiète, elle nous permettra de nous échapper tout à l'heure s'il y a le feu aux poudres... ", "Keine Sorge, durch die Tür können wir fliehen, wenn es hier drin zu heiß wird... ", "Niente paura, è di là che usciremo quando comincerà a fare caldo... ", "No te preocupes, escaparemos a través de la puerta si empieza a hacer demasiado calor aquí... "};
    private static String[] fallLines = {"Hey, what should I do... fall??? You remember that my flying ability is ridiculous, jumping isn't my specialty either... ", "Hey je fais quoi là, je tombe ? Tu te souviens que je ne vole pas, et que question saut c'est pas ça non plus... ", "He, was soll ich tun... vielleicht fallen? Du weißt doch, dass ich kein toller Flieger bin, und Springen ist auch nicht meine Spezialität... ", "Che dovrei fare, cadere??? Sai che volo meno di un pollo, e non sono nemmeno campione di salto... ", "Hey, ¿qué hago pues... me caigo? Recuerda que mis habilidades para volar son ridículas, y saltar tampoco es mi especialidad... "};
    private static String[] springLines = {"Go ahead, no worries; I can see a SPRING down there that will allow us to bounce back up if necessary.", "Vas-y, pas de souci, je vois un RESSORT là-dessous qui te permettra de remonter au besoin.", "Weiter, keine Angst, da unten sehe ich ein FEDER, die uns im Notfall wieder hochschleudert.", "Buttati, niente paura, vedo una MOLLA laggiù che ci farà rimbalzare su se occorre.", "Adelante, no te preocupes; puedo ver un MUELLE ahí abajo que nos permitirá rebotar en caso necesario."};
    private static String[] penguinLines = {"A penguin, HURRY, push ACTION (or 5) to slap him! It will be our little bonus...  ", "Un pingouin, vite, appuie sur ACTION (ou 5) pour le dézinguer ! Ce sera notre bonus... ", "Ein Pinguin, SCHNELL, drück ACTION (oder 5), um ihm eine zu verpassen! Das wird unser Bonus... ", "Un pinguino, presto, premi ACTION (o 5) per tramortirlo! Sarà il nostro bonus... ", "Un pingüino, DATE PRISA, pulsa ACCIÓN (ó 5) para DARLE UNA BOFETADA! Será nuestro bonus... "};
    private static String[] assemblyLines = {"So this is the ASSEMBLY LINE! If I am correct, the metal scraps enter from here...", "La fameuse CHAINE de MONTAGE ! Les pièces arrivent donc par ici... ", "Das berühmte MONTAGEBAND! Wenn ich das richtig sehe, kommt der Schrott hier an... ", "Toh, la CATENA DI MONTAGGIO! Se non mi sbaglio, la ferraglia dovrebbe entrare da qui...", "¡Así que esta es la CADENA DE MONTAJE! Las piezas de metal entran por aquí... "};
    private static String[] pipeLines = {"… yes, and they exit the room through the BLUE PIPE.", "… oui, et elles sont absorbées par le TUYAU BLEU.", "… und verschwindet durch das BLAUE ROHR.", "…già, e viene espulsa attraverso il TUBO BLU.", "… sí, y salen de la habitación mediante el TUBO AZUL."};
    private static String[] destroyLines = {"We must destroy this evil machine!", "Faut qu'on casse ce truc infernal !", "Wir müssen diese teuflische Maschine zerstören!", "Dobbiamo distruggere questa macchina infernale!", "¡Tenemos que destruir esta malvada máquina!"};
    private static String[] crateLines = {"I know what we'll do! Let's push this CRATE in the PIPE, it will destroy the system!", "Tu sais quoi, on va pousser cette CAISSE dans le TUYAU, ça va bloquer la machine !", "Ich weiß, was wir machen! Wir schieben diese KISTE ins ROHR, dadurch wird das System zerstört!", "So come fare! Spingiamo questa CASSA nel TUBO, ingolferemo la macchina!", "¡Ya sé lo que haremos! Vamos a empujar esta CAJA hacia el TUBO, ¡destruirá el sistema!"};
    private static String[] actionQuestionLines = {"Pushing the ACTION key right?", "En appuyant sur ACTION, c'est ça ?", "Mit der ACTION Taste, richtig?", "Premendo su ACTION, giusto?", "Pulsando la tecla ACCIÓN ¿verdad?"};
    private static String[] preciseLines = {"Precisely!", "Précisément !", "Genau!", "Esatto!", "¡Exacto!"};
    private static String[] apocalypseLines = {"SCHBLIM BLAM, the Apocalypse is near! EVERYTHING IS ABOUT TO BLOW ! Run Leo, RUN to the EXIT door!", "SCHBLIM BLAM, l'Apocalypse est proche ! TOUT VA PETER ! Vite, retournons à la porte EXIT.", "SCHBLIM BLAM, die Apokalypse ist nahe! ALLES GEHT IN DIE LUFT! Lauf Leo, SCHNELL zum Ausgang!", "PATAPUM, arriva l’Apocalisse! STA PER SALTARE TUTTO! Corri Leo, CORRI verso la porta di USCITA!", "¡SCHBLIM BLAM, el Apocalipsis está cerca! ¡VA A SALTAR TODO POR LOS AIRES! Corre Leo, CORRE hacia la puerta de SALIDA!"};
    private static String[] springHintLines = {"Use the SPRINGS to bounce back up!", "Utilise les RESSORTS pour remonter !", "Benutz die FEDERN um wieder hoch zu springen!", "Sfrutta le MOLLE per rimbalzare!", "¡Utiliza los MUELLES para rebotar!"};
    private static String[] pipeWarningLines = {"Watch out! Do not fall in the PIPE, it would crush us in a second!", "Attention à ne pas tomber dans le TUYAU, il nous broierait en moins de deux.", "Achtung! Fall nicht ins ROHR, dort würden wir sofort zerquetscht!", "Occhio a non cadere nel TUBO, ti stritolerebbe in un attimo!", "¡Cuidado! ¡No te caigas en el TUBO, nos aplastará en un segundo!"};
    private static String[] meterLines = {"Check out the METER in the top right corner. We must demolish this room before the foreman has checked the displayed number of metal scraps.", "Vise un peu le COMPTEUR en haut à droite, il faut tout casser avant que le contre-maître ait atteint son quota de ferraille.", "Achte auf den ZÄHLER rechts oben in der Ecke. Wir müssen den Raumzerstören, ehe der Vorarbeiter die Zahl der Schrotteile abgelesen hat.", "Controlla il CONTATORE sull'angolo in alto a destra. Dobbiamo distruggere il locale prima che il caposquadra raggiunga la sua quota di ferraglia.", "Verifica el CONTADOR en la esquina superior derecha. Tenemos que derribar esta habitación antes de que el capataz compruebe el número mostrado de piezas de metal."};
    private static String[] firstRoomLines = {"Great! We have destroyed the first room! Let's see what we have here…", "Bravo ! On a réussi à détruire la salle précédente. Passons à celle-ci…", "Super! Den ersten Raum haben wir zerstört! Mal sehen, was hier ist…", "Evviva! Abbiamo distrutto il primo locale. E qui cosa ci sarà…", "¡Genial! ¡Hemos destruido la primera habitación! Vamos a ver qué tenemos aquí…"};
    private static String[] grappleLines = {"Leo, throw me as a lasso from this GRAPPLE tile pushing the ACTION key.", "Léo… Utilise-moi comme un lasso depuis cette case GRAPPIN en appuyant sur la touche ACTION.", "Leo, wirf mir von dieser GREIFER-Platte aus ein Lasso zu, drück dazu ACTION.", "Leo, lanciami un lasso da questa casella RAMPINO premendo su ACTION .", "Leo, lánzame como un lazo desde esta caja LANZADERA pulsando la tecla ACCIÓN."};
    private static String[] huhLines = {"Huh?", "Hein ?", "Hä?", "Eh?", "¿Qué?"};
    private static String[] grappleRetryLines = {"Come on… Aim at another GRAPPLE tile with the cursor, push ACTION again and whizz, I'll get you there in a second!", "Oui, vise une autre case GRAPPIN avec le curseur, appuie à nouveau sur ACTION et whizz, en un clin d'oeil je t'y propulse !", "Mach schon… Ziele mit dem Cursor auf eine andere GREIFER-Platte, drücke noch mal ACTION und zack, habe ich dich!", "Avanti… Mira a un’altra casella RAMPINO con il cursore, premi ACTION di nuovo e fiondati, ti ci porto in un secondo!", "¡Vamos… Busca otra caja LANZADERA con el cursor, pulsa ACCIÓN otra vez y sal zumbando, te pillaré en un segundo!"};
    private static String[] okLines = {"OK my useful friend, I'll try it immediately.", "Ca marche mon petit Flex, j'essaie tout de suite.", "OK, mein nützlicher Freund, ich versuch' es sofort!", "OK amico, ci provo subito.", "Esto funciona mi querido amigo, lo probaré de inmediato."};
    private static String[] stepLines = {"A small step for me, a giant leap for the chickenkind!", "Un petit pas pour moi ; un pas de géant pour le poulailler !", "Ein kleiner Schritt für mich, ein Riesenschritt für die Hühnerwelt!", "Un piccolo passo per me, un passo da gigante per tutto il pollame!", "¡Un pequeño paso para mí, un paso de gigante para el gallinero!"};
    private static String[] flyHintLines = {"Hey! Over here! Remember you can move and change direction in the air.", "Eh ! Oh ! Léo ! Souviens-toi que tu peux te déplacer et nous orienter en vol.", "He! Hier drüben! Denk dran, du kannst beim Fliegen die Richtung ändern.", "Ehi! Di qua! Ricorda che puoi spostarti e cambiare direzione a mezz’aria.", "¡Eh! ¡Por aquí! Acuérdate que puedes desplazarte y cambiar de dirección en el aire."};
    private static String[] cannotFlyLines = {"You very well know I can't fly…", "Mais tu sais bien que je ne peux pas voler…", "Du weißt genau, dass ich nicht fliegen kann…", "Lo sai bene che non so volare…", "Sabes muy bien que no puedo volar…"};
    private static String[] bounceLines = {"…sure…=I am talking about the bouncing, the falling…", "…mais oui…=Je te parle des rebonds sur les RESSORTS, des chutes…", "Klar… =Ich meine das Hüpfen auf den FEDERN beim Fallen…", "…lo so, lo so…=Sto parlando di cadere e rimbalzare…", "… que sí…= Te estoy hablando de rebotar, la caída…"};
    private static String[] okFlexLines = {"Ooooh K Flex! I'll think about it.", "Aaaah OK ! J'y penserai très cher Flex.", "OK, Flex! Ich werd dran denken.", "Okkei Flex! Me ne ricorderò.", "¡Aaaaah Ok Flex! Lo pensaré."};
    private static String[] bizarreLines = {"It's bizarre; there are wooden AND iron crates…", "C'est bizarre, il y a des caisses en bois et d'autres en métal… ", "Komisch, es gibt Kisten aus Holz und welche aus Metall…", "Che strano; ci sono casse di legno E di ferro…", "Es extraño; hay cajas de madera Y de hierro…"};
    private static String[] bizarreQuestionLines = {"Did you say BIZARRE ?!?!", "Vous avez dit BIZARRE ?!?!", "Sagtest du KOMISCH?!?!?!", "Strano? Hai detto STRANO?!?!", "¿Has dicho EXTRAÑO?!?!"};
    private static String[] bonusLines = {"You don't have to ice all the penguins, it is a BONUS baby.", "T'es pas obligé de refroidir tous les pingouins, c'est du BONUS.", "Du musst nicht alle Pinguine einfrieren,das ist nur ein BONUS.", "Non c'è bisogno di congelare tutti i pinguini, questo è un BONUS baby.", "No tienes que congelar a todos los pingüinos, es un BONUS."};
    private static String[] chargeLines = {"I sometimes wonder who's in charge. Or do I?", "Des fois je me demande qui décide ? C'est toi ou c'est moi ?", "Manchmal frage ich mich, wer hier zu bestimmen hat. Du oder ich?", "A volte mi domando proprio chi comanda qui. Eh?", "A veces me pregunto quién está al mando. ¿Acaso soy yo?"};
    private static String[] conveyorLines = {"Have you noticed that the red CONVEYOR BELTS are too fast for me?", "Tu as vu que les TAPIS rouges sont trop rapides pour moi ?", "Hast du bemerkt, dass die roten FÖRDERBÄNDER zu schnell für mich sind?", "Non vedi che i NASTRI TRASPORTATORI sono troppo veloci per me?", "¿Te has dado cuenta que las CINTAS TRANSPORTADORAS rojas son demasiado rápidas para mí? "};
    private static String[] moonWalkLines = {"Then choose the right ones to avoid moon walking…", "Bah fais les bons choix alors !", "Dann such dir die richtigen aus, damit du nicht auf der Stelle läufst…", "Basta scegliere quelli gusti…", "Entonces elige las correctas para evitar irte hacia atrás..."};
    private static String[] fishyLines = {"Something seems fishy in here…", "Les apparences sont trompeuses…", "Irgendetwas stimmt hier nicht…", "Qui gatta ci cova…", "Huele a chamusquina aquí…"};
    private static String[] easyJobLines = {"I hate it when it looks like an easy job.", "Je n'aime pas quand ça a l'air trop facile.", "Gefällt mir gar nicht, wenn es so leicht aussieht.", "Odio quando tutto sembra troppo facile.", "Lo odio cuando parece que es muy fácil."};
    private static String[] icarusLines = {"Having fun mister Icarus?", "Alors Icare on s'amuse bien ?", "Na Ikarus, macht's Spaß?", "Ti stai divertendo signor Icaro?", "¿Te lo estás pasando bien Sr. Icarus?"};
    private static String[] burnWingsLines = {"Don't you burn your wings insisting on one path, there are others…", "Ne te brûle pas les ailes en insistant, il y a plusieurs chemins.", "Verbrenn dir auf diesem Weg nicht die Flügel, es gibt noch andere…", "Non bruciarti le ali, se non va in un modo andrà in un altro…", "No te quemes las alas insistiendo en este camino, hay muchos otros…"};
    private static String[] grappleThrowLines = {"If I'm on a GRAPPLE tile, and you wish to throw Flex straight ahead...", "Si je suis sur une case GRAPPIN et tu veux lancer Flex tout droit... ", "Wenn ich auf einer GREIFER-Platte bin und du FLEX geradeaus schleudern willst... ", "Se mi trovo in una casella RAMPINO e tu vuoi lanciare avanti Flex... ", "Si estoy sobre una caja LANZADERA, y tú quieres lanzar a Flex todo recto... "};
    private static String[] stretchLines = {"...push ACTION key again, and I'll stretch, eyes closed, head first!", "...appuie à nouveau sur ACTION et je partirais la tête la première. ", "... drück noch einmal auf die ACTION Taste und los geht's!", "...premi ACTION di nuovo, e mi lancerò a occhi chiusi e testa bassa!", "... pulsa la tecla ACCIÓN otra vez, ¡saldré disparado con los ojos cerrados y de cabeza!"};
    private static String[] battleLines = {"Take your time and look around the room before rushing into battle.", "Prend le temps de regarder la salle avant de te lancer... ", "Sieh dich im Raum um, bevor du dich ins Getümmel stürzt... ", "Controlla bene il locale prima di buttarti nella mischia.", "Tómate tu tiempo para observar la habitación antes de lanzarte a la batalla."};
    private static String[] noLines = {"Ooh, noo, I dont wanna...", "Mais... Euuuh... j'aime pas...", "Äh..., ich will aber nicht...", "Oh nooo, non voglio...", "Oh no, no quiero..."};
    private static String[] doAsISayLines = {"You'll do as I say!", "Un point c'est tout !", "Mach schon!", "Fai come ti dico!", "¡Harás lo que yo te diga!"};
    private static String[] grappleHeadLines = {"Leo, if my head touches a GRAPPLE tile, I'll hang on to it… even during a fall… Take advantage of it!", "Léo, il suffit que ma tête touche une case GRAPPIN pour que je m'accroche… Profites-en…", "Leo, wenn mein Kopf eine Greiferplatte berührt, bleibe ich daran hängen… auch beim Fallen… Nutz das aus!", "Leo, mi basta toccare una casella RAMPINO con la testa per rimanerci appeso… anche in caduta… Approfittane!", "Leo, si mi cabeza toca una caja LANZADERA, me agarraré a ella… incluso durante la caída… ¡Aprovéchala!"};
    private static String[] janeLines = {"Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… Where is Jane?", "Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… Où est Jane ?", "Aaaaaiiiiaa aaiiiiiaaa aaaahhhh... Wo ist Jane?", "Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… Dov’è Jane?", "Ouaaahh ïaaaah ïaaaah ïaaaah ïaaaaaah… ¿Dónde está Jane?"};
    private static String[] romeLines = {"All roads lead to Rome, let's destroy this damned machine! I believe I can FLY!", "Tous les chemins mènent à Rome, détruisons cette damned machine ! I believe I can FLY !", "Alle Wege führen nach Rom, los, zerstören wir die verdammte Maschine! I believe I can FLY!", "Tutte le strade portano a Roma,distruggiamo questa dannata macchina! I believe I can FLY!", "¡Todos los caminos conducen a Roma, vamos a destruir esta maldita máquina! ¡Creo que puedo VOLAR!"};
    private static String[] skyLines = {"I believe I can touch the SKY! We nearly made it! Without this metal junk, Dr. Ping cannot build his machine anymore!", "I believe I can touch the SKY ! On a presque réussi ! Sans cette ferraille, Dr. Ping ne peut plus construire sa machine !", "I believe I can touch the SKY! Wir haben's fast geschafft. Ohne den Schrott kann Dr. Ping seine Maschine nicht mehr bauen!", "I believe I can touch the SKY! È quasi fatta! Senza questa ferraglia il Dr. Ping non potrà costruire la sua macchina!", "¡Creo que puedo tocar el CIELO! ¡Casi lo hemos conseguido! Sin esta chatarra, el Dr. Ping no podrá construir nunca más su máquina!"};
    private static String[] factoryLines = {"The entire factory is about to blow! We destroyed every single room! Let's get out of here before ending up sticks in a plate!!!", "L'usine entière va exploser, Léo ! On a réussi à tout détruire ! Tirons-nous vite fait d'ici avant de finir en brochettes !!!", "Die ganze Fabrik fliegt in die Luft! Wir haben alle Räume zerstört! Raus hier, bevor wir am Bratspieß enden!!!", "La fabbrica sta per saltare! Abbiamo distrutto tutti i locali. Fuori di qui prima che ci faccia in spiedini!", "¡La fábrica entera está a punto de explotar! Hemos conseguido destruir todas las habitaciones! ¡Salgamos de aquí antes de que acabemos como pinchitos!"};
    /**
     * '$' is filled by fillNumber; for example fillNumber(roomDestroyedLabels[0], 3) gives "Room 3
     * destroyed!".
     */
    public static final String[] roomDestroyedLabels = {"Room $ destroyed!", "Salle $ détruite !", "Raum $ zerstört!", "Locale $ distrutto!", "¡Habitación $ destruida!"};
    public static final String[] alertBonusLabels = {"Alert Bonus", "Bonus Alerte", "Alarmbonus", "Allerta", "Alerta"};
    public static final String[] combinedTotalLabels = {"COMBINED TOTAL", "TOTAL CUMULE", "GESAMTSUMME", "ACCUMULATO", "ACUMULADO"};
    public static final String[] scoreLabels = {"Score", "Score", "Punktestand", "Score", "Puntuación"};
    public static final String[] ptsLabels = {"pts", "pts", "Punkte", "punti", "pts"};
    public static final String[] roomLabels = {"Room", "Salle", "Raum", "Locale", "Habitación"};
    public static final String[] moreGamesLabels = {"More Games", "Plus de jeux", "Mehr Spiele", "Più giochi ", "Más Juegos"};
    /**
     * wrapText turns '==' into an empty line, so with 1200 filled in for '$' the English entry
     * wraps into "New Highscore!", an empty line and "1200 pts", given a wide enough width.
     */
    public static final String[] newHighscoreLabels = {"New Highscore!==$ pts", "Nouveau Highscore !==$ pts", "Neuer Highscore!==$ Punkte", "Nuovo Highscore!==$ punti", "¡Nuevo Record!==$ pts"};

    /**
     * A row's position is the id passed to getString, so inserting a row shifts every id after it;
     * for example id 17 is playLabels, and with language 1 getString(17) gives "Jouer". Each row
     * must hold five entries, one per language.
     */
    public static final String[][] stringTable = new String[][]
    {
        yesLabels,
        noLabels,
        backLabels,
        okLabels,
        cancelLabels,
        removeLabels,
        pauseLabels,
        pleaseWaitLabels,
        freeMemoryLabels,
        offLabels,
        lowLabels,
        normalLabels,
        onLabels,
        quitPromptLabels,
        menuPromptLabels,
        resetLabels,
        deleteSavesLabels,
        playLabels,
        highScoresLabels,
        optionsLabels,
        soundLabels,
        vibrateLabels,
        helpLabels,
        controlsLabels,
        instructionsLabels,
        creditsLabels,
        quitLabels,
        languageLabels,
        controlsHelpLines,
        missionLines,
        helloLabels,
        titleLabels,
        boingTitle,
        dieTitle,
        metallicTitle,
        aeroLeoTitle,
        beakBusterTitle,
        fromAToZTitle,
        antiflexiTitle,
        fourSeasonsTitle,
        flyingCarpetsTitle,
        mazeTitle,
        discoveryLines,
        startHintLines,
        exitDoorLines,
        heatWarningLines,
        fallLines,
        springLines,
        penguinLines,
        assemblyLines,
        pipeLines,
        destroyLines,
        crateLines,
        actionQuestionLines,
        preciseLines,
        apocalypseLines,
        springHintLines,
        pipeWarningLines,
        meterLines,
        firstRoomLines,
        grappleLines,
        huhLines,
        grappleRetryLines,
        okLines,
        stepLines,
        flyHintLines,
        cannotFlyLines,
        bounceLines,
        okFlexLines,
        bizarreLines,
        bizarreQuestionLines,
        bonusLines,
        chargeLines,
        conveyorLines,
        moonWalkLines,
        fishyLines,
        easyJobLines,
        icarusLines,
        burnWingsLines,
        grappleThrowLines,
        stretchLines,
        battleLines,
        noLines,
        doAsISayLines,
        grappleHeadLines,
        janeLines,
        romeLines,
        skyLines,
        factoryLines,
        roomDestroyedLabels,
        alertBonusLabels,
        combinedTotalLabels,
        scoreLabels,
        ptsLabels,
        roomLabels,
        moreGamesLabels,
        newHighscoreLabels
    };

    /**
     * Resource file names, opened from the jar root with a '/' prefix. The first 36 are PNGs with
     * slots in images; the last five, three .snd and two .dat, are byte resources kept in
     * rawResources.
     */
    private static String[] resourceNames;
    // Each entry: {imageId, srcX, srcY, width, height, flags[, offsetX, offsetY]}
    private static short[][] spriteDefs;
    /**
     * Animation table: each entry is a list of rows, most of two shorts and some of four. Nothing
     * in this class reads it.
     */
    public static final short[][][] animationFrames;
    /**
     * Rows of one to ten shorts per tile; nothing in this class reads it.
     */
    public static final short[][] tileFrames;
    /**
     * Rows of five to seven ints; initTables gives wrappedText one slot per row, so adding a row
     * adds a slot.
     */
    public static int[][] styleParams;
    /**
     * One flag per spriteDefs row, true while that slot holds its single reference on the base
     * image. It is null until initTables runs, so loading a sprite slot before then throws
     * NullPointerException.
     */
    private static boolean[] spriteLoaded;
    /**
     * One line array per styleParams row, sized by initTables.
     */
    public static String[][] wrappedText;
    /**
     * Decoded PNGs by resource id; an entry is null until loadImage decodes it and again after the
     * last unloadImage or clearImages.
     */
    private static Image[] images;
    /**
     * Outstanding references per base image: the PNG is decoded when the count rises to 1 and
     * dropped when it falls to 0.
     */
    private static int[] imageRefCounts;
    /**
     * Payload bytes of each resource loaded by loadRawResource, without the 4-byte length header;
     * null until loaded or after freeRawResource.
     */
    public static byte[][] rawResources;
    public static Font smallFont;
    /**
     * Gate for playMusic; while false, the call returns before any existing player is touched.
     */
    public static boolean soundEnabled;
    /**
     * Stored as byte 1 of the save record and restored by loadGame.
     */
    public static byte soundLevel;
    public static boolean vibrationEnabled;
    /**
     * Top three scores, highest first; addHighScore keeps the order, and the save record holds
     * them at offsets 3, 7 and 11.
     */
    public static int[] highScores;
    private static short[] sineTable;

    /**
     * A GameScreen left over from an earlier instance of the MIDlet has its thread stopped and is
     * detached from the display, so startApp then builds a new one.
     */
    public ThePenguinMenace()
    {
        if (GameScreen.instance != null)
        {
            GameScreen.instance.stopThread();
            Display.getDisplay(this).setCurrent(null);
            GameScreen.instance = null;
        }
    }

    /**
     * The first start builds the canvas, shows it and starts its thread; a later call after
     * pauseApp shows the same canvas again and resumes it rather than starting over.
     */
    public final void startApp()
    {
        if (GameScreen.instance == null)
        {
            // Cleared here so exitGame will work again for this new screen.
            destroyed = false;
            GameScreen.instance = new GameScreen(this);
            Display.getDisplay(this).setCurrent(GameScreen.instance);
            GameScreen.instance.startThread();
        }
        else
        {
            Display.getDisplay(this).setCurrent(GameScreen.instance);
            GameScreen.instance.resumeGame();
        }
    }

    /**
     * Pauses the game first, then tells the platform through notifyPaused; with no canvas yet it
     * only notifies.
     */
    public final void pauseApp()
    {
        if (GameScreen.instance != null)
            GameScreen.instance.pauseGame();
        notifyPaused();
    }

    /**
     * Stops the game thread, hides the canvas and asks the platform to destroy the MIDlet. The
     * destroyed flag turns any further call into a no-op, and it assumes GameScreen.instance
     * exists.
     */
    public final void exitGame()
    {
        if (!destroyed)
        {
            destroyed = true;
            GameScreen.instance.stopThread();
            Display.getDisplay(this).setCurrent(null);
            notifyDestroyed();
        }
    }

    /**
     * Left empty: shutdown goes through exitGame, which calls notifyDestroyed itself.
     */
    public final void destroyApp(boolean unconditional)
    {
    }

    public static void setOutlineColor(int red, int green, int blue)
    {
        outlineRed = red;
        outlineGreen = green;
        outlineBlue = blue;
    }

    /**
     * Loops until len bytes are in buf starting at off, or read returns 0 or less. An IOException
     * is swallowed, so a short read leaves the rest of buf as it was and no error reaches the
     * caller.
     */
    private static void readFully(InputStream is, byte[] buf, int off, int len)
    {
        try
        {
            int pos = 0;
            int got;
            do
            {
                got = is.read(buf, off + pos, len - pos);
                pos += got;
            }
            while (got > 0 && pos < len);
        }
        catch (IOException ex)
        {
        }
    }

    /**
     * Opens resourceNames[idx] from the jar, reads its 4-byte big-endian length header and returns
     * the payload length; header bytes 00 00 01 2C give 300. Callers then use the read helpers and
     * finish with closeResource.
     */
    public static int openResource(int idx)
    {
        // The resource is located through GameScreen.instance's class, so the canvas must exist
        // before any resource is opened.
        resourceStream = new DataInputStream(GameScreen.instance.getClass().getResourceAsStream("/" + resourceNames[idx]));
        byte[] hdr = new byte[4];
        readFully(resourceStream, hdr, 0, 4);
        resourceLength = readInt(hdr, 0);
        resourcePos = 0;
        return resourceLength;
    }

    /**
     * Close errors are ignored, and with the stream set to null a second call returns at once.
     */
    public static void closeResource()
    {
        if (resourceStream == null)
            return;
        try
        {
            resourceStream.close();
        }
        catch (Exception ex)
        {
        }
        resourceStream = null;
    }

    /**
     * Reads one payload byte and advances resourcePos by one.
     */
    private static byte readByte()
    {
        readFully(resourceStream, scratchBytes, 0, 1);
        resourcePos++;
        return scratchBytes[0];
    }

    /**
     * Big-endian: the first byte is the high byte. Bytes 0x01 0x2C give 300, while 0xFF 0xFE give
     * -2 because the result is a signed short.
     */
    private static short readShort()
    {
        readFully(resourceStream, scratchBytes, 0, 2);
        resourcePos += 2;
        return (short)((scratchBytes[0] & 0xFF) << 8 | scratchBytes[1] & 0xFF);
    }

    /**
     * Reads a short count, then one byte per element with any non-zero byte meaning true. Unlike
     * the other readers, a count of 0 gives an empty array rather than null.
     */
    public static boolean[] readBooleanArray()
    {
        boolean[] arr = new boolean[readShort()];
        for (int i = 0; i < arr.length; i++)
            arr[i] = readByte() != 0;
        return arr;
    }

    /**
     * Reads a short count, then that many big-endian shorts. A count of 0 gives null; a count
     * above 0x7FFF reads as negative, and creating the array then throws
     * NegativeArraySizeException.
     */
    public static short[] readShortArray()
    {
        short len = readShort();
        if (len == 0)
            return null;
        short[] arr = new short[len];
        for (int i = 0; i < arr.length; i++)
            arr[i] = readShort();
        return arr;
    }

    /**
     * Reads a count, then that many short arrays, each with its own count, so rows may differ in
     * length or be null.
     */
    public static short[][] readShortMatrix()
    {
        short len = readShort();
        if (len == 0)
            return null;
        short[][] arr = new short[len][];
        for (int i = 0; i < arr.length; i++)
            arr[i] = readShortArray();
        return arr;
    }

    /**
     * Three levels deep: a count followed by that many matrices, each read by readShortMatrix.
     */
    public static short[][][] readShortCube()
    {
        short len = readShort();
        if (len == 0)
            return null;
        short[][][] arr = new short[len][][];
        for (int i = 0; i < arr.length; i++)
            arr[i] = readShortMatrix();
        return arr;
    }

    /**
     * Reads a count, then that many raw bytes; a count of 0 gives null.
     */
    public static byte[] readByteArray()
    {
        short len = readShort();
        if (len == 0)
            return null;
        byte[] arr = new byte[len];
        for (int i = 0; i < arr.length; i++)
            arr[i] = readByte();
        return arr;
    }

    // Record layout: language, soundLevel, vibration flag, three high scores, unlocked level
    public static boolean loadGame()
    {
        // Stays false only when the store exists, record 1 can be read and it holds at least 19
        // bytes.
        boolean failed = false;
        try
        {
            // With create set to false, a missing store throws RecordStoreNotFoundException, a
            // subclass of RecordStoreException, so the catch below treats it as a failed load.
            recordStore = RecordStore.openRecordStore("GameTest", false);
            // The save always lives in record 1, the first id a fresh store hands out, which
            // saveGame relies on when it adds to a newly created store.
            byte[] data = recordStore.getRecord(1);
            recordStore.closeRecordStore();
            recordStore = null;
            // A valid record is at least 19 bytes: language (1), soundLevel (1), vibration (1),
            // three 4-byte scores at offsets 3, 7 and 11, and the unlocked level at offset 15.
            // Shorter records are treated as no save.
            if (data.length >= 0x13)
            {
                // Settings are overwritten only when the record is long enough; otherwise the
                // current language, sound level and vibration stay as they are.
                language = data[0];
                if ((language >= languageNames.length) && !GameScreen.detectLocale())
                    languageUnset = true;
                soundLevel = data[1];
                vibrationEnabled = data[2] != 0;
                for (int i = 0; i < 3; i++)
                    highScores[i] = readInt(data, 3 + (i << 2));
                GameScreen.unlockedLevel = readInt(data, 0xf);
            }
            else
                failed = true;
        }
        catch (RecordStoreException rse)
        {
            failed = true;
        }
        // Closes the store if an exception struck between opening and closing it.
        closeStore();
        // A failed load zeroes the scores and the unlocked level; it leaves language, sound and
        // vibration untouched.
        if (failed)
            resetHighScores();
        return !failed;
    }

    /**
     * Writes the 19-byte record in the layout loadGame reads and returns true on success; on any
     * store error it returns false.
     */
    public static boolean saveGame()
    {
        // Deleting first means the store is created anew below, so addRecord gives the record id 1
        // that loadGame asks for; a failed delete, such as when no store exists yet, is ignored.
        deleteSave();
        byte[] data = new byte[0x13];
        data[0] = language;
        data[1] = soundLevel;
        data[2] = (byte)(vibrationEnabled ? 1 : 0);
        for (int i = 0; i < 3; i++)
            writeInt(highScores[i], data, 3 + (i << 2));
        // writeInt stores big-endian, so level 3 becomes 00 00 00 03 in bytes 15 to 18.
        writeInt(GameScreen.unlockedLevel, data, 0xf);
        try
        {
            recordStore = RecordStore.openRecordStore("GameTest", true);
            // After the delete the store is empty and the record is added; setRecord on id 1 runs
            // when a record is still there, such as after a failed delete.
            if (recordStore.getNumRecords() == 0)
                recordStore.addRecord(data, 0, data.length);
            else
                recordStore.setRecord(1, data, 0, data.length);
            recordStore.closeRecordStore();
            recordStore = null;
            return true;
        }
        catch (RecordStoreFullException rsfe)
        {
            // A full store sets the game's error state with the localized free-memory message;
            // other store errors return false without a message.
            GameScreen.hasError = true;
            GameScreen.errorMessage = freeMemoryLabels[language];
        }
        catch (RecordStoreException rse)
        {
        }
        // Closes a store that the exception left open.
        closeStore();
        return false;
    }

    // A store that a failed load or save left open is closed, so that deleteSave can delete it.
    private static void closeStore()
    {
        if (recordStore != null)
            try
            {
                recordStore.closeRecordStore();
            }
            catch (RecordStoreException rse)
            {
            }
        recordStore = null;
    }

    /**
     * Removes the whole store; any RecordStoreException, including one for a missing store, gives
     * false.
     */
    private static boolean deleteSave()
    {
        try
        {
            RecordStore.deleteRecordStore("GameTest");
            return true;
        }
        catch (RecordStoreException rse)
        {
            return false;
        }
    }

    /**
     * Masks to the low 28 bits, so the result lies between 0 and 268435455 and is never negative,
     * which lets callers take % directly without handling a sign.
     */
    public static int nextRandom()
    {
        return random.nextInt() & 0xFFFFFFF;
    }

    /**
     * Ids outside the table give an empty string instead of an exception; a valid row is then
     * indexed by the current language.
     */
    public static String getString(int id)
    {
        if (id < 0 || id >= stringTable.length)
            return "";
        return stringTable[id][language];
    }

    /**
     * The same per-language lookup for an array that is not looked up by id.
     */
    public static String localize(String[] arr)
    {
        return arr[language];
    }

    public static int textWidth(Font font, String s)
    {
        return font.stringWidth(s);
    }

    public static int fontHeight(Font font)
    {
        return font.getHeight();
    }

    /**
     * Draws s top-left anchored at (x, y); anchor 0 means TOP | LEFT. Flag bit 1 adds an outline
     * pass first in the outline colour; bit 2 makes that pass four copies, one pixel left, up,
     * right and down, otherwise one copy up and left as a drop shadow.
     */
    public static void drawOutlinedText(Graphics g, String s, int x, int y, int red, int green, int blue, int flags)
    {
        boolean outline = (flags & 1) != 0;
        boolean bold = (flags & 2) != 0;
        if (outline)
        {
            g.setColor(outlineRed, outlineGreen, outlineBlue);
            if (bold)
            {
                g.drawString(s, x - 1, y, 0);
                g.drawString(s, x, y - 1, 0);
                g.drawString(s, x + 1, y, 0);
                g.drawString(s, x, y + 1, 0);
            }
            else
                g.drawString(s, x - 1, y - 1, 0);
        }
        // The main colour is drawn last so it sits over the outline pass.
        g.setColor(red, green, blue);
        g.drawString(s, x, y, 0);
    }

    /**
     * Unpacks rgb with red in the lowest byte, green in the next and blue in the third, so
     * 0x0000FF draws red and 0xFF0000 draws blue.
     */
    public static void drawColoredText(Graphics g, String s, int x, int y, int rgb, int flags)
    {
        int red = rgb & 0xFF;
        int green = (rgb >> 8) & 0xFF;
        int blue = (rgb >> 16) & 0xFF;
        drawOutlinedText(g, s, x, y, red, green, blue, flags);
    }

    /**
     * Centres on cx using the width in the graphics' current font, so the font must be set first;
     * text 41 pixels wide at cx 120 starts at x 100, since 41 >> 1 is 20.
     */
    public static void drawCenteredOutlinedText(Graphics g, String s, int cx, int y, int red, int green, int blue, int flags)
    {
        Font f = g.getFont();
        drawOutlinedText(g, s, cx - (f.stringWidth(s) >> 1), y, red, green, blue, flags);
    }

    /**
     * Draws white text with a four-sided outline (flags 3), centred on cx.
     */
    public static void drawCenteredText(Graphics g, String s, int cx, int y, int red, int green)
    {
        drawCenteredOutlinedText(g, s, cx, y, 0xFF, 0xFF, 0xFF, 3);
    }

    public static void setGraphicsColor(Graphics g, int rgb)
    {
        g.setColor(rgb);
    }

    public static void setGraphicsRgb(Graphics g, int red, int green, int blue)
    {
        g.setColor(red, green, blue);
    }

    public static void fillGraphicsRect(Graphics g, int x, int y, int w, int h)
    {
        g.fillRect(x, y, w, h);
    }

    /**
     * Takes one reference on an image. A sprite-slot id is mapped to its base image and counts
     * once per slot, so a second load of a loaded slot returns without incrementing. The PNG is
     * decoded when the count goes from 0 to 1, and every call, repeated ones included, advances
     * loading progress while GameScreen.loading is set.
     */
    public static void loadImage(int id)
    {
        if (id < 0)
            return;
        // Id 41 is slot 0, whose spriteDefs row {15, 69, 0, 15, 26, 0} names image 15,
        // interface2.png.
        if (id >= resourceNames.length)
        {
            int slot = id - resourceNames.length;
            id = spriteDefs[slot][0];
            // A slot already loaded only moves the loading progress.
            if (spriteLoaded[slot])
            {
                if (GameScreen.loading)
                    GameScreen.advanceLoading();
                return;
            }
            spriteLoaded[slot] = true;
        }
        // The five byte-resource ids lie at or past images.length and take no image reference,
        // though they still count towards loading progress.
        if (id < images.length)
        {
            imageRefCounts[id]++;
            if (imageRefCounts[id] == 1)
                try
                {
                    // A failed decode is swallowed, leaving the entry null while its count stays
                    // raised.
                    images[id] = Image.createImage("/" + resourceNames[id]);
                }
                catch (IOException ioe)
                {
                }
        }
        if (GameScreen.loading)
            GameScreen.advanceLoading();
    }

    /**
     * Releases one reference. A slot id releases only while its flag is set, so repeated unloads
     * of one slot are ignored; the count never drops below 0. Two slots on image 15 give a count
     * of 2, and the image survives the first unload.
     */
    public static void unloadImage(int id)
    {
        if (id < 0)
            return;
        if (id >= resourceNames.length)
        {
            int slot = id - resourceNames.length;
            id = spriteDefs[slot][0];
            if (!spriteLoaded[slot])
                return;
            spriteLoaded[slot] = false;
        }
        if (imageRefCounts[id] > 0)
            imageRefCounts[id]--;
        if (imageRefCounts[id] == 0)
            images[id] = null;
    }

    /**
     * Drops every image, count and slot flag at once regardless of outstanding references; later
     * loads start again from 0.
     */
    public static void clearImages()
    {
        for (int i = 0; i < images.length; i++)
        {
            images[i] = null;
            imageRefCounts[i] = 0;
        }
        for (int i = 0; i < spriteLoaded.length; i++)
            spriteLoaded[i] = false;
    }

    /**
     * A plain image id draws the whole image at (x, y). A slot id draws its sub-rectangle shifted
     * left and up by the optional offsets in columns 6 and 7, so {15, 69, 0, 15, 26, 0, 5, 25}
     * drawn at (100, 100) lands at (95, 75), and a negative offset such as -18 moves it right.
     */
    public static void drawSprite(Graphics g, int id, int x, int y)
    {
        if (id < 0)
            return;
        if (id >= resourceNames.length)
        {
            int slot = id - resourceNames.length;
            id = spriteDefs[slot][0];
            int srcX = spriteDefs[slot][1];
            int srcY = spriteDefs[slot][2];
            int srcW = spriteDefs[slot][3];
            int srcH = spriteDefs[slot][4];
            int flags = spriteDefs[slot][5];
            if (spriteDefs[slot].length >= 7)
                x -= spriteDefs[slot][6];
            if (spriteDefs[slot].length >= 8)
                y -= spriteDefs[slot][7];
            // -1 in the width or height column means the full size of the base image.
            if (srcW == -1)
                srcW = spriteWidth(id);
            if (srcH == -1)
                srcH = spriteHeight(id);
            if (id >= resourceNames.length)
                id = spriteDefs[id - resourceNames.length][0];
            // Skips the draw when the rectangle lies wholly outside the clip; with the clip
            // starting at x 0, a 15-wide sprite at x -14 is drawn and one at x -15 is not.
            if (x > g.getClipX() - srcW && y > g.getClipY() - srcH
                    && x < g.getClipX() + g.getClipWidth()
                    && y < g.getClipY() + g.getClipHeight())
            {
                int imgW = spriteWidth(id);
                int imgH = spriteHeight(id);
                // This clamps the source rectangle to the image bounds, because drawRegion throws
                // when the region leaves the image. For example, srcX = -3 with srcW = 10 becomes
                // srcX = 0 with srcW = 7. A region wholly outside the image draws nothing.
                if (srcX >= imgW || srcY >= imgH || srcX + srcW <= 0 || srcY + srcH <= 0)
                    return;
                if (srcX < 0)
                {
                    srcW += srcX;
                    srcX = 0;
                }
                if (srcY < 0)
                {
                    srcH += srcY;
                    srcY = 0;
                }
                if (srcX + srcW > imgW)
                    srcW = imgW - srcX;
                if (srcY + srcH > imgH)
                    srcH = imgH - srcY;
                // Bit 0x1 of the sprite def's flag column mirrors the sprite and bit 0x2 mirrors
                // and turns it by 180 degrees. Bit 0x1 wins when both are set. The anchor is
                // always 0 (top-left).
                if ((flags & 1) != 0)
                    g.drawRegion(images[id], srcX, srcY, srcW, srcH, Sprite.TRANS_MIRROR, x, y, 0);
                else if ((flags & 2) != 0)
                    g.drawRegion(images[id], srcX, srcY, srcW, srcH, Sprite.TRANS_MIRROR_ROT180, x, y, 0);
                else
                    g.drawRegion(images[id], srcX, srcY, srcW, srcH, Sprite.TRANS_NONE, x, y, 0);
            }
            return;
        }
        // Plain image ids draw the whole image top-left at (x, y) with no culling; the image must
        // already be loaded.
        g.drawImage(images[id], x, y, 0);
    }

    /**
     * Returns column 3 of the slot, or the base image's width when that column is -1, which needs
     * the image loaded; negative ids measure 0.
     */
    public static int spriteWidth(int id)
    {
        if (id < 0)
            return 0;
        if (id >= resourceNames.length)
        {
            int slot = id - resourceNames.length;
            id = spriteDefs[slot][0];
            int w = spriteDefs[slot][3];
            if (w != -1)
                return w;
        }
        return images[id].getWidth();
    }

    /**
     * Returns column 4 of the slot, or the base image's height when that column is -1; negative
     * ids measure 0.
     */
    public static int spriteHeight(int id)
    {
        if (id < 0)
            return 0;
        if (id >= resourceNames.length)
        {
            int slot = id - resourceNames.length;
            id = spriteDefs[slot][0];
            int h = spriteDefs[slot][4];
            if (h != -1)
                return h;
        }
        return images[id].getHeight();
    }

    /**
     * This narrows the clip to the overlap with (x, y, w, h). A clip edge is moved only when the
     * rectangle's edge falls inside the current clip, so a rectangle wider than the clip keeps the
     * clip's own edges, while one wholly beside the clip does not overlap it.
     */
    public static boolean intersectClip(Graphics g, int x, int y, int w, int h)
    {
        int x2 = x + w;
        int y2 = y + h;
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cx2 = cx + g.getClipWidth();
        int cy2 = cy + g.getClipHeight();
        int nx = cx;
        int ny = cy;
        int nx2 = cx2;
        int ny2 = cy2;
        if (x >= cx && x < cx2)
            nx = x;
        if (x2 >= cx && x2 < cx2)
            nx2 = x2;
        if (y >= cy && y < cy2)
            ny = y;
        if (y2 >= cy && y2 < cy2)
            ny2 = y2;
        int nw = nx2 - nx;
        int nh = ny2 - ny;
        // Clip (0, 0, 240, 320) and rectangle (10, 20, 50, 30) give clip (10, 20, 50, 30);
        // rectangle (-10, 0, 300, 10) keeps the clip's x edges and gives (0, 0, 240, 10).
        if (nw > 0 && nh > 0 && x < cx2 && x2 > cx && y < cy2 && y2 > cy)
        {
            g.setClip(nx, ny, nw, nh);
            return true;
        }
        // With no overlap the clip shrinks to one pixel at (x, y) and false is returned so callers
        // can skip drawing; the old clip is not restored here.
        g.setClip(x, y, 1, 1);
        return false;
    }

    /**
     * Caches the payload bytes after the length header. A second call finds the cached array and
     * reads nothing, and playMusic plays what this loads.
     */
    public static void loadRawResource(int idx)
    {
        byte[] data = rawResources[idx];
        if (data == null)
        {
            int len = openResource(idx);
            data = new byte[len];
            readFully(resourceStream, data, 0, len);
            resourcePos += len;
            closeResource();
            rawResources[idx] = data;
        }
    }

    /**
     * Drops the cache entry, so the next loadRawResource reads the file again.
     */
    public static void freeRawResource(int idx)
    {
        rawResources[idx] = null;
    }

    /**
     * Clears currentMusic and keepPlaying first, then stops, deallocates and closes the player in
     * that order; an error in any step is ignored and the player is dropped either way.
     */
    public static void stopMusic()
    {
        GameScreen.currentMusic = -1;
        GameScreen.keepPlaying = false;
        if (GameScreen.player != null)
            try
            {
                GameScreen.player.stop();
                GameScreen.player.deallocate();
                GameScreen.player.close();
            }
            catch (Exception e)
            {
            }
        GameScreen.player = null;
    }

    /**
     * Replaces any current track with a MIDI player over rawResources[idx], which loadRawResource
     * must already have filled. The game screen is registered as the player's listener, and loop
     * is stored in loopMusic and keepPlaying.
     */
    public static void playMusic(int idx, boolean loop)
    {
        if (!soundEnabled)
            return;
        if (GameScreen.player != null)
            stopMusic();
        byte[] data = rawResources[idx];
        try
        {
            // Plays straight from the cached bytes in memory, with the MIME type audio/midi.
            GameScreen.player = Manager.createPlayer(new ByteArrayInputStream(data), "audio/midi");
            // A player that comes back already prefetched is deallocated, so the switch below
            // realizes and prefetches it again in order.
            if (GameScreen.player.getState() == Player.PREFETCHED)
                GameScreen.player.deallocate();
            GameScreen.player.addPlayerListener(GameScreen.instance);
        }
        catch (Exception e)
        {
        }
        // Recorded even when creating the player failed above.
        GameScreen.currentMusic = idx;
        GameScreen.loopMusic = loop;
        GameScreen.keepPlaying = loop;
        try
        {
            // If creation threw, player is null, getState throws, and the catch below swallows it,
            // so nothing plays.
            switch (GameScreen.player.getState())
            {
                // The missing breaks are deliberate, so each state runs every remaining step up
                // to start.
                case Player.UNREALIZED:
                    GameScreen.player.realize();
                case Player.REALIZED:
                    GameScreen.player.prefetch();
                case Player.PREFETCHED:
                    GameScreen.player.start();
                default:
                    break;
            }
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Stops any running vibration, then vibrates for 500 ms through the Display of
     * GameScreen.game; failures are ignored.
     */
    public static void vibrate(int mode)
    {
        stopVibration();
        try
        {
            Display.getDisplay(GameScreen.game).vibrate(500);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * vibrate(0) switches the vibrator off; failures are ignored.
     */
    public static void stopVibration()
    {
        try
        {
            Display.getDisplay(GameScreen.game).vibrate(0);
        }
        catch (Exception e)
        {
        }
    }

    /**
     * Sets the arrow fill colour used by drawMenu and drawList to white.
     */
    public static void setHighlightColor(int red, int green, int blue)
    {
        highlightRed = 0xFF;
        highlightGreen = 0xFF;
        highlightBlue = 0xFF;
    }

    /**
     * Sets the arrow rim colour to mid grey (100, 100, 100).
     */
    public static void setDimColor(int red, int green, int blue)
    {
        dimRed = 100;
        dimGreen = 100;
        dimBlue = 100;
    }

    /**
     * margin and padding become 5, which also makes the arrows five rows tall with three-row
     * fills.
     */
    public static void setMenuSpacing(int m, int p)
    {
        padding = 5;
        margin = 5;
    }

    public static void setSelectedColor(int red, int green, int blue)
    {
        selectedRed = red;
        selectedGreen = green;
        selectedBlue = blue;
    }

    /**
     * Sets the hover colour used by drawList to yellow (255, 255, 0).
     */
    public static void setAltColor(int red, int green, int blue)
    {
        altRed = 0xFF;
        altGreen = 0xFF;
        altBlue = 0;
    }

    public static void setLineSpacing(int s)
    {
        lineSpacing = s;
    }

    /**
     * Trims a work array to count entries by moving them into a new array and nulling the old
     * slots; when count already fills src, src itself comes back. Three lines in an eight-slot
     * array give a new array of three.
     */
    private static String[] copyFirst(String[] src, int count)
    {
        if (count >= src.length)
            return src;
        String[] dst = new String[count];
        for (int i = 0; i < count; i++)
        {
            dst[i] = src[i];
            src[i] = null;
        }
        return dst;
    }

    /**
     * Stores s at idx, first doubling the array when idx is past its end: the ninth line (idx 8)
     * of an eight-slot array moves everything into 16 slots. Callers must keep the returned array.
     */
    private static String[] appendString(String[] arr, String s, int idx)
    {
        if (idx >= arr.length)
        {
            String[] bigger = new String[arr.length << 1];
            for (int i = 0; i < arr.length; i++)
            {
                bigger[i] = arr[i];
                arr[i] = null;
            }
            arr = bigger;
            System.gc();
        }
        arr[idx] = s;
        return arr;
    }

    // Splits text into lines no wider than maxW; '=' forces a line break
    public static String[] wrapText(String text, int maxW, Font f)
    {
        // Starts with eight slots; appendString grows it and copyFirst trims it to the real count.
        String[] lines = new String[8];
        int lineCount = 0;
        StringBuffer word = new StringBuffer();
        StringBuffer line = new StringBuffer();
        // Width of one space, counted between the line so far and the next word when testing the
        // fit.
        int spaceW = noSpaceWrap ? 0 : f.stringWidth(" ");
        for (int i = 0; i < text.length(); i++)
        {
            // The last character closes the final word even when it is not a separator.
            boolean isLast = (i == text.length() - 1);
            char c = text.charAt(i);
            if (c == ' ' || c == '=' || isLast)
            {
                // A final ordinary character joins the word; a final space or '=' does not.
                if (c != '=' && c != ' ' && isLast)
                    word.append(c);
                String wordStr = word.toString();
                int wordW = f.stringWidth(wordStr);
                String lineStr = line.toString();
                int lineW = f.stringWidth(lineStr);
                // The test is >=, so a line that would be exactly maxW wide wraps. A word wider
                // than maxW still goes on a line of its own, unbroken.
                if (lineW + spaceW + wordW >= maxW)
                {
                    // An empty line is not emitted, so an overlong first word does not leave an
                    // empty line above it.
                    if (line.length() > 0)
                    {
                        lines = appendString(lines, line.toString(), lineCount++);
                        System.gc();
                        line.delete(0, line.length());
                    }
                    line.append(wordStr);
                }
                else
                {
                    if (!noSpaceWrap && line.length() > 0)
                        line.append(' ');
                    line.append(wordStr);
                }
                // '=' flushes the line even when it is empty, which is how '==' produces an empty
                // line.
                if (c == '=')
                {
                    lines = appendString(lines, line.toString(), lineCount++);
                    System.gc();
                    line.delete(0, line.length());
                }
                word.delete(0, word.length());
            }
            else
                word.append(c);
        }
        // Flushes the last partial line; an empty text gives no lines, and copyFirst then returns
        // a zero-length array.
        if (line.length() > 0)
        {
            lines = appendString(lines, line.toString(), lineCount++);
            System.gc();
            line.delete(0, line.length());
        }
        String[] result = copyFirst(lines, lineCount);
        System.gc();
        return result;
    }

    /**
     * Replaces only the first '$'; any later '$' is copied as is, and a template without one comes
     * back unchanged.
     */
    private static String fillPlaceholder(String tmpl, String replacement)
    {
        char[] chars = tmpl.toCharArray();
        StringBuffer buf = new StringBuffer();
        boolean foundPlaceholder = false;
        for (int i = 0; i < chars.length; i++)
        {
            if (!foundPlaceholder && chars[i] == '$')
            {
                foundPlaceholder = true;
                buf.append(replacement);
            }
            else
                buf.append(chars[i]);
        }
        return buf.toString();
    }

    public static String fillNumber(String tmpl, int n)
    {
        // The number becomes text through "" + n, so -5 is written as "-5".
        return fillPlaceholder(tmpl, "" + n);
    }

    /**
     * Row pitch shared by drawing and scrolling: a 12-pixel font with lineSpacing 4 gives 16.
     */
    public static int menuItemHeight()
    {
        return menuFont.getHeight() + lineSpacing;
    }

    /**
     * Forwards to initMenu with flags 7 (centred rows, centring offset, scroll arrows), the
     * scrollbar option on and the arrows on the right.
     */
    public static void setupMenu(String[] labels, int x, int y, int w, int h, int flags, Font f, int red, int green, int blue, int textFlags, boolean adjustAlign)
    {
        initMenu(labels, x, y, w, h, 7, f, red, green, blue, textFlags, true, false);
    }

    public static void initMenu(String[] labels, int x, int y, int w, int h, int flags, Font f, int red, int green, int blue, int textFlags, boolean scrollbar, boolean scrollLeft)
    {
        // The scrollbar option takes GameScreen.getFontMargin() off the height before any layout
        // uses it.
        if (scrollbar)
            h -= GameScreen.getFontMargin();
        menuItems = labels;
        menuX = x;
        menuY = y;
        menuWidth = w;
        menuHeight = h;
        menuFlags = flags;
        menuFont = f;
        menuRed = red;
        menuGreen = green;
        menuBlue = blue;
        menuTextFlags = textFlags;
        scrollbarLeft = scrollLeft;
        // Centring uses the font height without lineSpacing: height 100, font 12 and five items
        // give (100 - 60) >> 1 = 20, and a menu taller than the box gets 0.
        scrollOffset = (menuFlags & 2) != 0 ? (menuHeight - menuFont.getHeight() * menuItems.length) >> 1 : 0;
        if (scrollOffset < 0)
            scrollOffset = 0;
        // Height 100 with eight rows of 16 gives -28, so scrollMenu can move the rows up by 28
        // pixels; a menu that fits gives a positive limit, and at offset 0 no down arrow shows.
        scrollLimit = -menuItems.length * menuItemHeight() + menuHeight;
    }

    public static void clearMenu()
    {
        menuItems = null;
        menuFont = null;
    }

    /**
     * Draws the rows from menuY + scrollOffset inside a clip limited to the menu box, then the
     * blinking arrows, and restores the caller's clip at the end.
     */
    public static void drawMenu(Graphics g)
    {
        int y = menuY + scrollOffset;
        int count = menuItems.length;
        int lineH = menuItemHeight();
        boolean centered = (menuFlags & 1) != 0;
        g.setFont(menuFont);
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        // With scrollbarLeft the clip is widened by two margins so the arrows right of the menu
        // stay visible.
        g.setClip(menuX, menuY, menuWidth + (scrollbarLeft ? margin << 1 : 0), menuHeight);
        // Stops at the first row starting below the box; rows wholly above menuY are skipped but
        // still advance y.
        for (int i = 0; i < count && y < menuY + menuHeight; i++, y += lineH)
        {
            if (y + lineH > menuY)
            {
                if (centered)
                    drawCenteredOutlinedText(g, menuItems[i], menuX + menuWidth / 2, y, menuRed, menuGreen, menuBlue, menuTextFlags);
                else
                    drawOutlinedText(g, menuItems[i], menuX, y, menuRed, menuGreen, menuBlue, menuTextFlags);
            }
        }
        if ((menuFlags & 4) != 0)
        {
            // Arrow column: margin pixels right of the menu with scrollbarLeft, otherwise margin +
            // padding inside its right edge.
            int arrowX = menuX + menuWidth + (scrollbarLeft ? margin : -margin - padding);
            int arrowY;
            // Up arrow while rows are hidden above, in the blink-on phase only.
            if (scrollOffset < 0 && blinkOn)
            {
                arrowY = menuY + padding;
                g.setColor(dimRed, dimGreen, dimBlue);
                // Each arrow is drawn twice, dim at full size and then highlighted two rows
                // smaller and one pixel inward, which gives it a rim.
                drawArrow(g, arrowX, arrowY, margin, 0);
                g.setColor(highlightRed, highlightGreen, highlightBlue);
                drawArrow(g, arrowX, arrowY + 1, margin - 2, 0);
            }
            // Down arrow while the limit is not reached, in the blink-off phase only, so the up
            // and down arrows alternate.
            if (scrollOffset > scrollLimit && !blinkOn)
            {
                arrowY = menuY + menuHeight - 1 - padding;
                g.setColor(dimRed, dimGreen, dimBlue);
                drawArrow(g, arrowX, arrowY, margin, 1);
                g.setColor(highlightRed, highlightGreen, highlightBlue);
                drawArrow(g, arrowX, arrowY - 1, margin - 2, 1);
            }
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Bit 1 of dir scrolls up and bit 2 down by one row per call, clamped to 0 and scrollLimit; up
     * is tried first. Only menus with flag 4 scroll, but the blink advances either way.
     */
    public static void scrollMenu(int dir, int dt)
    {
        int lineH = menuItemHeight();
        if ((menuFlags & 4) != 0)
        {
            if ((dir & 1) != 0 && scrollOffset < 0)
            {
                // Offset -20 with rows of 16 becomes -4, and the next call would give 12, which is
                // clamped to 0.
                scrollOffset += lineH;
                if (scrollOffset > 0)
                    scrollOffset = 0;
            }
            else if ((dir & 2) != 0 && scrollOffset > scrollLimit)
            {
                scrollOffset -= lineH;
                if (scrollOffset < scrollLimit)
                    scrollOffset = scrollLimit;
            }
        }
        tickBlink(dt);
    }

    // dir: 0 = up, 1 = down, 2 = left, 3 = right
    public static void drawArrow(Graphics g, int cx, int cy, int size, int dir)
    {
        // Row i is 2i + 1 pixels wide with the tip at (cx, cy), so size 3 draws widths 1, 3 and 5.
        // Directions 0 and 1 grow the rows below or above the tip; 2 and 3 grow columns right or
        // left of it.
        for (int i = 0; i < size; i++)
            switch (dir)
            {
                case 0:
                    g.drawLine(cx - i, cy + i, cx + i, cy + i);
                    break;
                case 1:
                    g.drawLine(cx - i, cy - i, cx + i, cy - i);
                    break;
                case 2:
                    g.drawLine(cx + i, cy - i, cx + i, cy + i);
                    break;
                case 3:
                    g.drawLine(cx - i, cy - i, cx - i, cy + i);
                    break;
                default:
                    break;
            }
    }

    /**
     * Adds the elapsed milliseconds and flips blinkOn once 500 have built up; the counter restarts
     * at 0, so any excess over 500 is dropped.
     */
    private static void tickBlink(int dt)
    {
        blinkCounter += dt;
        if (blinkCounter >= 500)
        {
            blinkCounter = 0;
            blinkOn = !blinkOn;
        }
    }

    public static int listItemHeight()
    {
        return listFont.getHeight() + lineSpacing;
    }

    /**
     * Loads every icon through GameScreen.loadSprite so that clearList can release them, then lays
     * out a list with flags 5 (centred rows, wrap-around navigation), and selects the first
     * non-null label.
     */
    public static void setupList(String[] labels, short[] icons, short[] altIcons,
                                  boolean[] disabled, short selIcon, boolean skipDisabled_,
                                  int x, int y, int w, int h, int align, Font f,
                                  int red, int green, int blue, int altR, boolean itemScrollbar)
    {
        selectedIcon = selIcon;
        itemDisabled = disabled;
        skipDisabled = false;
        listIcons = icons;
        listAltIcons = altIcons;
        if (listIcons != null)
            for (int i = 0; i < listIcons.length; i++)
                GameScreen.loadSprite(listIcons[i]);
        if (listAltIcons != null)
            for (int i = 0; i < listAltIcons.length; i++)
                GameScreen.loadSprite(listAltIcons[i]);
        if (selectedIcon >= 0)
            GameScreen.loadSprite(selectedIcon);
        listLabels = labels;
        listX = x;
        listY = y;
        listWidth = w;
        // The font margin is taken off the height before centring and scrolling use it.
        listHeight = h - GameScreen.getFontMargin();
        listFlags = 5;
        listFont = f;
        listRed = 204;
        listGreen = 204;
        listBlue = 204;
        listAlign = 1;
        selectedIndex = 0;
        // Skips leading null labels; with every label null this runs past the end and throws
        // ArrayIndexOutOfBoundsException, so at least one label must be non-null.
        while (listLabels[selectedIndex] == null)
            selectedIndex++;
        if ((listFlags & 2) == 0)
        {
            int visibleCount = 0;
            for (int i = 0; i < listLabels.length; i++)
                if (labels[i] != null)
                    visibleCount++;
            int lineH = listItemHeight();
            // Centring counts only non-null labels: height 120, rows of 20 and three labels give
            // (120 - 60) >> 1 = 30; a list that overflows starts at 0.
            listScroll = listHeight - lineH * visibleCount >> 1;
            if (listScroll < 0)
                listScroll = 0;
        }
        hoverIndex = -1;
    }

    /**
     * Releases the icons that setupList loaded, then drops the arrays, so drawList and
     * navigateList cannot run until the next setupList.
     */
    public static void clearList()
    {
        if (listIcons != null)
            for (int i = 0; i < listIcons.length; i++)
                GameScreen.releaseSprite(listIcons[i]);
        if (listAltIcons != null)
            for (int i = 0; i < listAltIcons.length; i++)
                GameScreen.releaseSprite(listAltIcons[i]);
        if (selectedIcon >= 0)
            GameScreen.releaseSprite(selectedIcon);
        listIcons = null;
        listAltIcons = null;
        itemDisabled = null;
        listLabels = null;
        listFont = null;
    }

    /**
     * Selects idx and, in vertical mode, moves listScroll so the row fits; the row's top is listY
     * plus one row per non-null label before it. With listY 40, height 100, rows of 20 and idx 6
     * with no nulls, the top is 160 and listScroll becomes 40 + 100 - 20 - 160 - 1 = -41.
     */
    public static void selectItem(int idx)
    {
        if ((listFlags & 2) == 0)
        {
            int lineH = listItemHeight();
            int accum = listY;
            for (int i = 0; i < idx; i++)
                if (listLabels[i] != null)
                    accum += lineH;
            if (accum < listY)
                listScroll = listY - accum;
            else if (accum >= listY + listHeight - lineH)
                listScroll = listY + listHeight - lineH - accum - 1;
        }
        selectedIndex = idx;
    }

    public static void setHoverIndex(int idx)
    {
        hoverIndex = idx;
    }

    /**
     * Moves the selection by the key bits and returns the selected index when bit 0x10 or 0x20 is
     * set, otherwise -1. Vertical lists use bit 1 for up and 2 for down, horizontal ones bit 4 for
     * left and 8 for right; one direction is applied per call.
     */
    public static int navigateList(int keys, int dt)
    {
        int oldSel = selectedIndex;
        if ((listFlags & 2) != 0)
        {
            if ((keys & 4) != 0)
            {
                do
                {
                    selectedIndex--;
                    // Past the start: wrap to the last entry when flag 4 is set, otherwise restore
                    // the old index and stop.
                    if (selectedIndex < 0)
                    {
                        if ((listFlags & 4) != 0)
                            selectedIndex = listLabels.length - 1;
                        else
                        {
                            selectedIndex = oldSel;
                            break;
                        }
                    }
                }
                while (listLabels[selectedIndex] == null);
            }
            else if ((keys & 8) != 0)
            {
                do
                {
                    selectedIndex++;
                    // Past the end: wrap to the first entry when flag 4 is set, otherwise restore
                    // the old index and stop.
                    if (selectedIndex >= listLabels.length)
                    {
                        if ((listFlags & 4) != 0)
                            selectedIndex = 0;
                        else
                        {
                            selectedIndex = oldSel;
                            break;
                        }
                    }
                }
                while (listLabels[selectedIndex] == null);
            }
        }
        else if ((keys & 1) != 0)
        {
            // Steps past null labels, and past disabled rows when skipDisabled is set, so the
            // selection lands on a usable row or stays where it was.
            do
            {
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    if ((listFlags & 4) != 0)
                        selectedIndex = listLabels.length - 1;
                    else
                    {
                        selectedIndex = oldSel;
                        break;
                    }
                }
            }
            while (listLabels[selectedIndex] == null || (itemDisabled != null && skipDisabled && itemDisabled[selectedIndex]));
        }
        else if ((keys & 2) != 0)
        {
            do
            {
                selectedIndex++;
                if (selectedIndex >= listLabels.length)
                {
                    if ((listFlags & 4) != 0)
                        selectedIndex = 0;
                    else
                    {
                        selectedIndex = oldSel;
                        break;
                    }
                }
            }
            while (listLabels[selectedIndex] == null || (itemDisabled != null && skipDisabled && itemDisabled[selectedIndex]));
        }
        // Confirmation is checked after moving, so a key mask with both a direction and confirm
        // returns the new index; the blink advances only on calls that do not confirm.
        if ((keys & 0x20) != 0 || (keys & 0x10) != 0)
            return selectedIndex;
        tickBlink(dt);
        return -1;
    }

    /**
     * Sizes the per-slot and per-style tables from the static data; it must run before loadImage
     * or unloadImage touch a sprite slot.
     */
    public static void initTables()
    {
        spriteLoaded = new boolean[spriteDefs.length];
        wrappedText = new String[styleParams.length][];
    }

    /**
     * Big-endian: 1000 becomes 00 00 03 E8.
     */
    private static void writeInt(int val, byte[] buf, int off)
    {
        buf[off] = (byte)(val >> 24);
        buf[off + 1] = (byte)((val >> 16) & 0xFF);
        buf[off + 2] = (byte)((val >> 8) & 0xFF);
        buf[off + 3] = (byte)(val & 0xFF);
    }

    /**
     * The reverse of writeInt; the & 0xFF on each byte stops sign extension, so byte 0xE8 adds 232
     * rather than -24.
     */
    private static int readInt(byte[] buf, int off)
    {
        return (buf[off] & 0xFF) << 24
            | (buf[off + 1] & 0xFF) << 16
            | (buf[off + 2] & 0xFF) << 8
            | buf[off + 3] & 0xFF;
    }

    /**
     * Zeroes the three scores and the unlocked level without saving.
     */
    public static void resetHighScores()
    {
        for (int i = 0; i < 3; i++)
            highScores[i] = 0;
        GameScreen.unlockedLevel = 0;
    }

    /**
     * Inserts a score into the descending top three and saves. Scores [500, 300, 100] with 400
     * become [500, 400, 300]. Zero, or a score equal to one met before the insertion point,
     * returns false without saving; a score below all three leaves the table as it was but still
     * saves and returns true.
     */
    public static boolean addHighScore(int score)
    {
        if (score == 0)
            return false;
        int i = 0;
        while (i < 3)
        {
            if (score == highScores[i])
                return false;
            if (highScores[i] < score)
            {
                // Shifts the lower entries down one place from the bottom up, dropping the old
                // third score.
                for (int j = 2; j > i; j--)
                    highScores[j] = highScores[j - 1];
                highScores[i] = score;
                break;
            }
            i++;
        }
        saveGame();
        return true;
    }

    /**
     * Clears the whole canvas to one colour.
     */
    public static void fillBackground(Graphics g, int red, int green, int blue)
    {
        g.setColor(red, green, blue);
        g.fillRect(0, 0, GameScreen.canvasWidth, GameScreen.canvasHeight);
    }

    /**
     * Draws either the horizontal selector or the vertical list inside a clip reaching 10 pixels
     * above listY, then restores the caller's clip. In vertical mode it also moves listScroll, so
     * each frame both draws and scrolls.
     */
    public static void drawList(Graphics g)
    {
        boolean horizontal = (listFlags & 2) != 0;
        int oldClipX = g.getClipX();
        int oldClipY = g.getClipY();
        int oldClipW = g.getClipWidth();
        int oldClipH = g.getClipHeight();
        g.setClip(listX, listY - 10, listWidth, listHeight + 10);
        int y = listY;
        boolean centered = (listFlags & 1) != 0;
        // Horizontal mode draws only the selected label, with its listIcons entry when there is
        // one, and arrows on either side.
        if (horizontal)
        {
            String sel = listLabels[selectedIndex];
            int selW = listFont.stringWidth(sel);
            // The arrows sit margin pixels above the bottom of the first row.
            int arrowY = listY + (listItemHeight() - margin);
            int arrowLeft, arrowRight;
            if (centered)
            {
                int centerX = listX + listWidth / 2;
                if (listIcons != null)
                    GameScreen.drawAnimation(g, GameScreen.frameDelta, listIcons[selectedIndex],
                            centerX, y + (g.getFont().getHeight() >> 1), GameScreen.lastFrameTime, true);
                drawCenteredOutlinedText(g, sel, centerX, y, listRed, listGreen, listBlue, listAlign);
                // Left edge of the centred text: listX 0, width 240 and text 60 wide give 90; the
                // arrows sit padding outside it.
                int selX = listX + (listWidth - selW >> 1);
                arrowRight = selX + selW + padding;
                arrowLeft = selX - (margin + padding);
            }
            else
            {
                // Left-aligned text starts margin + padding in from listX, which leaves room for
                // the left arrow at listX.
                int selX = listX + margin + padding;
                if (listIcons != null)
                    GameScreen.drawAnimation(g, GameScreen.frameDelta, listIcons[selectedIndex],
                            selX, y + (g.getFont().getHeight() >> 1), GameScreen.lastFrameTime, true);
                drawOutlinedText(g, sel, selX, y, listRed, listGreen, listBlue, listAlign);
                arrowLeft = listX;
                arrowRight = listX + selW + (padding << 1) + margin;
            }
            // Arrows show in the blink-on phase only, and only towards a side that holds another
            // non-null label.
            if (blinkOn)
            {
                boolean hasPrev = false;
                boolean hasNext = false;
                int tryIdx = selectedIndex;
                // Looks left for the nearest non-null label; index 0 has nothing before it.
                while (tryIdx > 0)
                {
                    tryIdx--;
                    if (tryIdx >= 0 && listLabels[tryIdx] != null)
                    {
                        hasPrev = true;
                        break;
                    }
                }
                tryIdx = selectedIndex;
                while (tryIdx < listLabels.length - 1)
                {
                    tryIdx++;
                    if (tryIdx <= listLabels.length - 1 && listLabels[tryIdx] != null)
                    {
                        hasNext = true;
                        break;
                    }
                }
                if (hasPrev)
                {
                    g.setColor(dimRed, dimGreen, dimBlue);
                    drawArrow(g, arrowLeft, arrowY, margin, 2);
                    g.setColor(highlightRed, highlightGreen, highlightBlue);
                    drawArrow(g, arrowLeft + 1, arrowY, margin - 2, 2);
                }
                if (hasNext)
                {
                    g.setColor(dimRed, dimGreen, dimBlue);
                    drawArrow(g, arrowRight + margin, arrowY, margin, 3);
                    g.setColor(highlightRed, highlightGreen, highlightBlue);
                    drawArrow(g, arrowRight + margin - 1, arrowY, margin - 2, 3);
                }
            }
        }
        else
        {
            // Vertical mode lays the rows out from listY + listScroll.
            y = listY + listScroll;
            int count = listLabels.length;
            int lineH = listItemHeight();
            g.setFont(listFont);
            // 0 means the selected row is in view, 1 that it lies above, and 2 that it starts at
            // or below the last full row.
            int adjustState = 0;
            boolean hasBelow = false;
            for (int i = 0; i < count; i++)
            {
                // The selected row takes its icon from listIcons, the others from listAltIcons; -1
                // means no icon.
                short iconRes = -1;
                if (i == selectedIndex)
                {
                    if (listIcons != null)
                        iconRes = listIcons[i];
                }
                else if (listAltIcons != null)
                    iconRes = listAltIcons[i];
                if (listLabels[i] != null)
                {
                    int tr, tg, tb;
                    if (i == selectedIndex)
                    {
                        tr = selectedRed;
                        tg = selectedGreen;
                        tb = selectedBlue;
                        // The selected row's position decides the scroll direction for this frame.
                        if (y < listY)
                            adjustState = 1;
                        else if (y >= listY + listHeight - lineH)
                            adjustState = 2;
                    }
                    else
                    {
                        if (y >= listY + listHeight - lineH)
                            hasBelow = true;
                        if (i == hoverIndex)
                        {
                            tr = altRed;
                            tg = altGreen;
                            tb = altBlue;
                        }
                        else
                        {
                            tr = listRed;
                            tg = listGreen;
                            tb = listBlue;
                        }
                    }
                    // Disabled wins over the selected and hover colours.
                    if (itemDisabled != null && itemDisabled[i])
                    {
                        tr = disabledRed;
                        tg = disabledGreen;
                        tb = 0;
                    }
                    if (centered)
                    {
                        int cx = listX + listWidth / 2;
                        if (iconRes >= 0)
                            GameScreen.drawAnimation(g, GameScreen.frameDelta, iconRes, cx, y, GameScreen.lastFrameTime, true);
                        drawCenteredOutlinedText(g, listLabels[i], cx, y, tr, tg, tb, listAlign);
                        // selectedIcon is drawn over each disabled row when one is set.
                        if (itemDisabled != null && itemDisabled[i] && selectedIcon >= 0)
                            GameScreen.drawAnimation(g, GameScreen.frameDelta, selectedIcon, cx, y + (g.getFont().getHeight() >> 1), GameScreen.lastFrameTime, true);
                    }
                    else
                    {
                        if (iconRes >= 0)
                            GameScreen.drawAnimation(g, GameScreen.frameDelta, iconRes, listX, y + (g.getFont().getHeight() >> 1), GameScreen.lastFrameTime, true);
                        drawOutlinedText(g, listLabels[i], listX, y, tr, tg, tb, listAlign);
                        if (itemDisabled != null && itemDisabled[i] && selectedIcon >= 0)
                            GameScreen.drawAnimation(g, GameScreen.frameDelta, selectedIcon, listX, y + (g.getFont().getHeight() >> 1), GameScreen.lastFrameTime, true);
                    }
                    // Only non-null labels advance y, so nulls take no space.
                    y += lineH;
                }
            }
            // The step is half a row and at least 1: rows of 20 move 10 pixels per frame towards
            // the selection, and rows of 1 move 1.
            int step = lineH >> 1;
            if (step <= 0)
                step = 1;
            switch (adjustState)
            {
                case 1:
                    listScroll += step;
                    break;
                case 2:
                    listScroll -= step;
                    break;
                default:
                    break;
            }
            // The arrow column lies margin + 1 pixels inside the right edge.
            int arrowX = listX + listWidth - margin - 1;
            int arrowY;
            // listScroll below 0 means rows are hidden above.
            if (listScroll < 0 && blinkOn)
            {
                arrowY = listY + 1;
                g.setColor(dimRed, dimGreen, dimBlue);
                drawArrow(g, arrowX, arrowY, margin, 0);
                g.setColor(highlightRed, highlightGreen, highlightBlue);
                drawArrow(g, arrowX, arrowY + 1, margin - 2, 0);
            }
            // hasBelow looks only at unselected rows at or past the last full row.
            if (hasBelow && !blinkOn)
            {
                arrowY = listY + listHeight - 2;
                g.setColor(dimRed, dimGreen, dimBlue);
                drawArrow(g, arrowX, arrowY, margin, 1);
                g.setColor(highlightRed, highlightGreen, highlightBlue);
                drawArrow(g, arrowX, arrowY - 1, margin - 2, 1);
            }
        }
        g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
    }

    /**
     * Fills the resource, sprite, animation, tile and style tables, sizes the caches from
     * resourceNames, creates the small font and the score array, and builds the sine table.
     */
    static
    {
        resourceNames = new String[]
        {
            "anim.png",
            "background.png",
            "basic_penguin.png",
            "block.png",
            "bumper.png",
            "cursor.png",
            "done.png",
            "exit.png",
            "explosion.png",
            "filao.png",
            "font2.png",
            "foreman.png",
            "ice.png",
            "impact.png",
            "interface.png",
            "interface2.png",
            "leo.png",
            "menu.png",
            "mountain_intro.png",
            "n0.png",
            "n1.png",
            "n2.png",
            "n3.png",
            "n4.png",
            "n5.png",
            "n6.png",
            "n7.png",
            "n8.png",
            "n9.png",
            "skeys.png",
            "splash.png",
            "tile.png",
            "timer_separation.png",
            "treadmills.png",
            "WapLink1.png",
            "worms.png",
            "lvl_intro.snd",
            "theme.snd",
            "win.snd",
            "adventure.dat",
            "game.dat"
        };
        // Sprite slots: id resourceNames.length + n selects row n. Row {13, 13, 18, 10, 10, 0, 2}
        // has one offset and shifts x only; {4, 24, 17, 6, 17, 0, -18, 18} moves the sprite 18
        // right and 18 up.
        spriteDefs = new short[][]
        {
            {15, 69, 0, 15, 26, 0},
            {15, 69, 0, 15, 26, 0, 5, 25},
            {15, 69, 0, 15, 26, 0},
            {15, 69, 0, 15, 26, 0, 10, 25},
            {8, 0, 0, 23, 21, 0},
            {8, 0, 0, 23, 21, 0, 16, 10},
            {8, 0, 36, 15, 13, 0},
            {8, 0, 36, 15, 13, 0, 7, 2},
            {8, 23, 17, 20, 16, 0},
            {8, 23, 17, 20, 16, 0, 13, 6},
            {8, 23, 0, 22, 17, 0},
            {8, 23, 0, 22, 17, 0, 14, 9},
            {8, 0, 21, 22, 15, 0},
            {8, 0, 21, 22, 15, 0, 14, 11},
            {8, 22, 33, 21, 14, 0},
            {8, 22, 33, 21, 14, 0, 13, 13},
            {13, 13, 18, 10, 10, 0},
            {13, 13, 18, 10, 10, 0, 2},
            {13, 0, 18, 13, 14, 0},
            {13, 0, 18, 13, 14, 0, 7, 7},
            {13, 0, 0, 18, 18, 0},
            {13, 0, 0, 18, 18, 0, 12, 12},
            {31, 0, 25, 25, 25, 0},
            {31, 0, 25, 25, 25, 0, 17, 17},
            {31, 0, 0, 25, 25, 0},
            {31, 0, 0, 25, 25, 0, 17, 17},
            {4, 0, 0, 24, 17, 0},
            {4, 0, 0, 24, 17, 0, 0, 23},
            {4, 24, 17, 6, 17, 0},
            {4, 24, 17, 6, 17, 0, -18, 18},
            {4, 0, 17, 24, 17, 0},
            {4, 0, 17, 24, 17, 0, 0, 23},
            {4, 24, 0, 6, 17, 0},
            {4, 24, 0, 6, 17, 0, 0, 23},
            {16, 46, 23, 41, 23, 0},
            {16, 46, 23, 41, 23, 0, 14, 11},
            {16, 46, 0, 43, 23, 0},
            {16, 46, 0, 43, 23, 0, 13, 12},
            {16, 0, 0, 46, 24, 0},
            {16, 0, 0, 46, 24, 0, 17, 11},
            {16, 72, 49, 30, 24, 0},
            {16, 72, 49, 30, 24, 0, 18, 12},
            {16, 89, 0, 41, 23, 0},
            {16, 89, 0, 41, 23, 0, 27, 11},
            {16, 0, 48, 43, 23, 0},
            {16, 0, 48, 43, 23, 0, 28, 11},
            {16, 0, 24, 46, 24, 0},
            {16, 0, 24, 46, 24, 0, 28, 12},
            {16, 116, 26, 30, 24, 0},
            {16, 116, 26, 30, 24, 0, 11, 12},
            {14, 0, 0, 35, 34, 0},
            {11, 0, 21, 25, 20, 0},
            {11, 0, 21, 25, 20, 0, -16, 6},
            {11, 0, 0, 24, 21, 0},
            {11, 0, 0, 24, 21, 0, -16, 9},
            {11, 0, 41, 25, 20, 0},
            {11, 0, 41, 25, 20, 0, -16, 6},
            {2, 17, 0, 15, 19, 0},
            {2, 17, 0, 15, 19, 0, 4, 11},
            {2, 46, 0, 14, 18, 0},
            {2, 46, 0, 14, 18, 0, 3, 9},
            {2, 74, 0, 13, 19, 0},
            {2, 74, 0, 13, 19, 0, 2, 11},
            {2, 100, 0, 13, 18, 0},
            {2, 100, 0, 13, 18, 0, 3, 9},
            {2, 32, 0, 14, 19, 0},
            {2, 32, 0, 14, 19, 0, 7, 11},
            {2, 60, 0, 14, 18, 0},
            {2, 60, 0, 14, 18, 0, 7, 9},
            {2, 87, 0, 13, 19, 0},
            {2, 87, 0, 13, 19, 0, 5, 11},
            {2, 113, 0, 13, 18, 0},
            {2, 113, 0, 13, 18, 0, 5, 9},
            {2, 0, 0, 17, 18, 0},
            {2, 0, 0, 17, 18, 0, 7, 12},
            {5, 0, 25, 25, 25, 0},
            {5, 0, 25, 25, 25, 0, 12, 12},
            {5, 0, 0, 25, 25, 0},
            {5, 0, 0, 25, 25, 0, 11, 11},
            {35, 0, 5, 6, 5, 0},
            {35, 0, 5, 6, 5, 0, 0, 2},
            {35, 0, 0, 6, 5, 0},
            {35, 0, 0, 6, 5, 0, 7, 2},
            {16, 100, 100, 18, 25, 0},
            {16, 100, 100, 18, 25, 0, 8, 12},
            {16, 118, 101, 18, 25, 0},
            {16, 118, 101, 18, 25, 0, 8, 13},
            {16, 152, 53, 18, 25, 0},
            {16, 152, 53, 18, 25, 0, 9, 12},
            {16, 136, 101, 18, 25, 0},
            {16, 136, 101, 18, 25, 0, 10, 13},
            {16, 82, 100, 18, 26, 0},
            {16, 82, 100, 18, 26, 0, 1, 18},
            {16, 134, 75, 18, 26, 0},
            {16, 134, 75, 18, 26, 0, 9, 18},
            {16, 152, 78, 21, 21, 0},
            {16, 152, 78, 21, 21, 0, 9, 13},
            {16, 124, 53, 23, 22, 0},
            {16, 124, 53, 23, 22, 0, 11, 13},
            {16, 154, 99, 21, 21, 0},
            {16, 154, 99, 21, 21, 0, 9, 13},
            {16, 111, 77, 23, 22, 0},
            {16, 111, 77, 23, 22, 0, 11, 13},
            {16, 102, 50, 22, 27, 0},
            {16, 102, 50, 22, 27, 0, 11, 23},
            {16, 146, 26, 22, 27, 0},
            {16, 146, 26, 22, 27, 0, 9, 23},
            {16, 0, 71, 29, 27, 0},
            {16, 0, 71, 29, 27, 0, 21, 18},
            {16, 87, 23, 29, 26, 0},
            {16, 87, 23, 29, 26, 0, 21, 18},
            {16, 130, 0, 29, 26, 0},
            {16, 130, 0, 29, 26, 0, 21, 18},
            {16, 29, 100, 28, 25, 0},
            {16, 29, 100, 28, 25, 0, 19, 14},
            {16, 43, 48, 29, 27, 0},
            {16, 43, 48, 29, 27, 0, 14, 18},
            {16, 0, 98, 29, 26, 0},
            {16, 0, 98, 29, 26, 0, 14, 18},
            {16, 29, 75, 29, 25, 0},
            {16, 29, 75, 29, 25, 0, 14, 18},
            {16, 58, 75, 28, 25, 0},
            {16, 58, 75, 28, 25, 0, 14, 14},
            {16, 57, 100, 25, 23, 0},
            {16, 57, 100, 25, 23, 0, 4, 11},
            {16, 86, 77, 25, 23, 0},
            {16, 86, 77, 25, 23, 0, 21, 11},
            {31, 25, 0, 25, 25, 0},
            {31, 25, 0, 25, 25, 0, 12, 14},
            {31, 0, 50, 25, 25, 0},
            {31, 0, 50, 25, 25, 0, 12, 13},
            {12, 0, 17, 24, 15, 0},
            {12, 0, 17, 24, 15, 0, 16, 4},
            {12, 0, 0, 23, 17, 0},
            {12, 0, 0, 23, 17, 0, 15, 9},
            {31, 75, 125, 16, 14, 0},
            {31, 75, 125, 16, 14, 0, -7, 17},
            {31, 100, 100, 16, 14, 0},
            {31, 100, 100, 16, 14, 0, -7, 8},
            {31, 25, 25, 25, 25, 0},
            {31, 50, 0, 25, 25, 0},
            {31, 50, 25, 25, 25, 0},
            {31, 75, 0, 25, 25, 0},
            {31, 0, 75, 25, 25, 0},
            {31, 25, 50, 25, 25, 0},
            {33, 0, 0, 25, 13, 0},
            {33, 0, 25, 25, 13, 0},
            {33, 25, 0, 25, 13, 0},
            {33, 0, 50, 25, 13, 0},
            {33, 50, 25, 25, 13, 0},
            {33, 25, 50, 25, 13, 0},
            {33, 50, 0, 25, 13, 0},
            {33, 25, 25, 25, 13, 0},
            {31, 0, 100, 25, 25, 0},
            {31, 25, 75, 25, 25, 0},
            {31, 50, 50, 25, 25, 0},
            {31, 75, 25, 25, 25, 0},
            {31, 100, 0, 25, 25, 0},
            {31, 1, 126, 23, 24, 0, -1, -1},
            {31, 25, 101, 25, 24, 0, 0, -1},
            {31, 50, 76, 25, 24, 0, 0, -1},
            {31, 75, 50, 25, 25, 0},
            {31, 100, 25, 25, 25, 0},
            {31, 25, 132, 25, 11, 0, 0, -7},
            {31, 50, 101, 25, 24, 0, 0, -1},
            {31, 75, 75, 25, 25, 0},
            {31, 100, 50, 25, 25, 0},
            {33, 50, 50, 25, 9, 0},
            {31, 75, 100, 25, 22, 0},
            {31, 50, 125, 25, 22, 0},
            {1, 3, 51, 19, 25, 0, -3},
            {7, 0, 0, 25, 29, 0},
            {7, 0, 0, 25, 29, 0},
            {7, 0, 29, 25, 29, 0},
            {7, 0, 29, 25, 29, 0},
            {31, 100, 76, 25, 21, 0, 0, -1},
            {1, 76, 0, 25, 25, 0},
            {1, 25, 51, 25, 25, 0},
            {1, 76, 25, 25, 25, 0},
            {1, 101, 0, 25, 25, 0},
            {1, 101, 25, 24, 25, 0},
            {1, 126, 0, 24, 25, 0},
            {0, 0, 65, 13, 8, 0, 0, -3},
            {0, 13, 62, 13, 10, 0},
            {0, 0, 47, 32, 6, 0, 0, -1},
            {0, 0, 54, 32, 8, 0},
            {0, 0, 0, 34, 21, 0},
            {0, 0, 25, 34, 21, 0, 0, -2},
            {3, 0, 25, 25, 25, 0},
            {3, 0, 0, 25, 25, 0},
            {17, 27, 0, 23, 28, 0},
            {17, 27, 0, 23, 28, 0, -2, -4},
            {17, 53, 0, 30, 24, 0},
            {17, 53, 0, 30, 24, 0, 0, -4},
            {17, 0, 0, 27, 29, 0},
            {17, 0, 0, 27, 29, 0, 0, -4},
            {1, 50, 51, 22, 25, 0},
            {1, 76, 50, 22, 25, 0},
            {1, 101, 50, 22, 25, 0},
            {1, 126, 25, 25, 25, 0},
            {1, 0, 0, 76, 51, 0},
            {1, 126, 50, 25, 23, 0},
            {14, 35, 0, 25, 25, 0},
            {14, 60, 0, 25, 25, 0},
            {15, 0, 29, 81, 18, 0},
            {15, 0, 0, 54, 29, 0},
            {10, 0, 0, 5, 7, 0},
            {10, 45, 0, 3, 7, 0},
            {10, 5, 0, 5, 7, 0},
            {10, 10, 0, 5, 7, 0},
            {10, 15, 0, 4, 7, 0},
            {10, 20, 0, 5, 7, 0},
            {10, 25, 0, 5, 7, 0},
            {10, 30, 0, 5, 7, 0},
            {10, 35, 0, 5, 7, 0},
            {10, 40, 0, 5, 7, 0}
        };
        // Per-animation lists of rows, most of two shorts and the later ones of four; several rows
        // hold -1 as their first value.
        animationFrames = new short[][][]
        {
            {
                {91, 200},
                {91, 200},
                {91, 200}
            },
            {
                {58, 100},
                {60, 100},
                {62, 100}
            },
            {
                {76, 100},
                {78, 100},
                {80, 100},
                {82, 100}
            },
            {
                {84, 100},
                {86, 100},
                {88, 100},
                {90, 100}
            },
            {
                {90, 200}
            },
            {
                {82, 200}
            },
            {
                {180, 100},
                {181, 100}
            },
            {
                {182, 100},
                {183, 100}
            },
            {
                {184, 100},
                {185, 100}
            },
            {
                {145, 1600}
            },
            {
                {147, 1600}
            },
            {
                {129, 200},
                {131, 200}
            },
            {
                {125, 200},
                {127, 200}
            },
            {
                {129, 200}
            },
            {
                {125, 200}
            },
            {
                {147, 400}
            },
            {
                {145, 400}
            },
            {
                {135, 400}
            },
            {
                {133, 400}
            },
            {
                {141, 200},
                {143, 200}
            },
            {
                {137, 200},
                {139, 200}
            },
            {
                {149, 100},
                {151, 100},
                {153, 100},
                {155, 100}
            },
            {
                {157, 100},
                {159, 100},
                {161, 100},
                {163, 100}
            },
            {
                {165, 200}
            },
            {
                {167, 200}
            },
            {
                {169, 200}
            },
            {
                {171, 200}
            },
            {
                {173, 200}
            },
            {
                {175, 200}
            },
            {
                {-1, 200}
            },
            {
                {186, 350},
                {187, 350}
            },
            {
                {188, 350},
                {189, 350}
            },
            {
                {190, 150},
                {191, 150}
            },
            {
                {192, 150},
                {193, 150}
            },
            {
                {-1, 350},
                {-1, 350}
            },
            {
                {-1, 350},
                {-1, 350}
            },
            {
                {-1, 150},
                {-1, 150}
            },
            {
                {-1, 150},
                {-1, 150}
            },
            {
                {117, 100},
                {119, 100}
            },
            {
                {194, 50},
                {349, 100},
                {348, 200}
            },
            {
                {195, 50},
                {351, 100},
                {350, 200}
            },
            {
                {196, 100},
                {352, 100},
                {353, 200}
            },
            {
                {197, 100},
                {354, 100},
                {355, 200}
            },
            {
                {99, 200},
                {101, 200},
                {103, 200},
                {105, 200}
            },
            {
                {107, 200},
                {109, 200},
                {111, 200},
                {113, 200}
            },
            {
                {105, 200}
            },
            {
                {113, 200}
            },
            {
                {115, 1600}
            },
            {
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50}
            },
            {
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50},
                {198, 50},
                {199, 50},
                {200, 50},
                {201, 50}
            },
            {
                {93, 3500},
                {95, 200},
                {97, 300}
            },
            {
                {46, 200},
                {48, 200},
                {50, 200},
                {52, 200},
                {54, 200},
                {56, 200}
            },
            {
                {209, 100},
                {210, 100},
                {209, 100},
                {210, 500}
            },
            {
                {-1, 200}
            },
            {
                {-1, 200}
            },
            {
                {428, 200},
                {429, 200}
            },
            {
                {430, 300},
                {431, 800}
            },
            {
                {217, 200},
                {218, 200},
                {219, 200},
                {220, 200}
            },
            {
                {221, 200},
                {222, 200}
            },
            {
                {223, 300},
                {224, 300}
            },
            {
                {225, 300},
                {226, 300}
            },
            {
                {227, 300},
                {228, 300}
            },
            {
                {301, 0, -57, -9},
                {301, 0, -56, -10},
                {301, 8425, 51, -10},
                {301, 19, 50, -10},
                {300, 8993, -56, -10},
                {300, 76, -56, -10}
            },
            {
                {232, 0, -85, -5},
                {232, 0, -85, -6},
                {232, 17437, -85, -6},
                {232, 76, -85, -6}
            },
            {
                {236, 0, 57, -5},
                {236, 0, 58, -6},
                {236, 17437, 58, -6},
                {236, 76, 58, -6}
            },
            {
                {234, 0, -63, -5},
                {234, 0, -62, -6},
                {234, 17437, -62, -6},
                {234, 76, -62, -6}
            },
            {
                {234, 0, -33, -5},
                {234, 0, -32, -6},
                {234, 17437, -32, -6},
                {234, 76, -32, -6}
            },
            {
                {234, 0, -3, -5},
                {234, 0, -2, -6},
                {234, 17437, -2, -6},
                {234, 76, -2, -6}
            },
            {
                {234, 0, 27, -5},
                {234, 0, 28, -6},
                {234, 17437, 28, -6},
                {234, 76, 28, -6}
            },
            {
                {18, 0, -86, 70},
                {18, 0, -85, 70},
                {18, 15578, -85, 70},
                {18, 0, -85, 70}
            },
            {
                {318, 0, 126, 21},
                {318, 0, 127, 20},
                {318, 3000, 127, 20},
                {318, 12578, -108, 1},
                {318, 0, -108, 1}
            },
            {
                {317, 0, -107, 70},
                {317, 0, -108, 70},
                {317, 15578, 127, 60},
                {317, 0, 127, 60}
            },
            {
                {316, 0, -107, 163},
                {316, 0, -108, 164},
                {316, 596, -108, 164},
                {316, 5407, 108, 153},
                {316, 9575, 108, 153},
                {316, 0, 108, 153}
            },
            {
                {304, 0, -61, -9},
                {304, 0, -60, -10},
                {304, 8425, 52, -10},
                {304, 9012, -60, -10},
                {304, 76, -60, -10}
            },
            {
                {437, 0, -61, -9},
                {437, 0, -60, -10},
                {437, 8425, 52, -10},
                {437, 19, 51, -10},
                {436, 8993, -60, -10},
                {436, 76, -60, -10}
            }
        };
        // Per-tile rows of one to ten shorts.
        tileFrames = new short[][]
        {
            {260, 259},
            {261, 262},
            {268, 269},
            {270, 271},
            {267, 266},
            {272, 273},
            {274, 275},
            {276, 277},
            {278, 279},
            {280, 281},
            {169, 169},
            {171, 171},
            {173, 175},
            {295, 295},
            {119, 119},
            {121, 123},
            {177, 194},
            {179, 194},
            {177, 195},
            {179, 195},
            {68, 196},
            {70, 196},
            {72, 197},
            {74, 197},
            {304, 304},
            {301, 300},
            {303, 302},
            {307, 307},
            {336, 334, 335, 337, 338, 339, 340, 341, 332, 333},
            {308, 308},
            {361, 342, 342},
            {361, 343, 343},
            {344, 344, 344},
            {345, 346, 346},
            {347, 347, 347},
            {356, 357, 358, 358, 358, 358},
            {356, 357, 357, 358, 358, 358},
            {336, 359, 359, 359, 359, 359},
            {202},
            {370},
            {203},
            {372},
            {204},
            {374},
            {194, 296},
            {376},
            {195, 297},
            {378},
            {196, 298},
            {380},
            {197, 299},
            {382},
            {288},
            {287},
            {384, 385},
            {385, 384},
            {292},
            {291},
            {388, 389},
            {389, 388},
            {290},
            {289},
            {392, 393},
            {393, 392},
            {294},
            {293},
            {396, 397},
            {397, 396},
            {198, 305},
            {205, 306},
            {400, 401},
            {206},
            {403},
            {207},
            {405},
            {208},
            {407},
            {-1},
            {409},
            {210, 309},
            {411},
            {265},
            {413},
            {264},
            {415},
            {263},
            {417},
            {211},
            {419},
            {213, 215},
            {421},
            {216},
            {423},
            {311},
            {310},
            {425, 426},
            {64, 93},
            {66, 93},
            {66, 95},
            {64, 97},
            {312, 312},
            {313, 313},
            {432, 432, 432, 432, 433},
            {449, 444},
            {44, 300},
            {42, 301},
            {229},
            {438},
            {230},
            {440},
            {319},
            {320, 321, 322, 323, 324, 325},
            {326, 327, 328, 329},
            {330},
            {331}
        };
        // Five to seven ints per row; the row count sets the size of wrappedText in initTables.
        styleParams = new int[][]
        {
            {-1, 100, 10, 0xFFFF00, 0xFF0000},
            {28, 100, 10, 0xFFFF00, 0xFF0000},
            {-1, 200, 240, 297644, 0xFF0000, 88},
            {-1, 270, 300, 297644, 0xFF0000, 100},
            {-1, 270, 300, 0xFF0000, 0, 100, 100},
            {-1, 270, 300, 8229516, 0},
            {-1, 270, 300, 3883590, -1}
        };
        // One image slot per PNG: the last five names are byte resources and get none.
        images = new Image[resourceNames.length - 5];
        imageRefCounts = new int[454];
        // One byte slot per resource name, filled on demand by loadRawResource.
        rawResources = new byte[resourceNames.length][];
        // smallFont is the font kept here for later text drawing.
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
        Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE);
        // Three slots, matching the three scores in the save record.
        highScores = new int[3];
        // Sine table: 200 steps per full turn, scaled by 32767
        sineTable = new short[]
        {
            0, 1029, 2057, 3083, 4106, 5126, 6140, 7148, 8149, 9141,
            10125, 11099, 12062, 13013, 13951, 14876, 15786, 16680, 17557, 18418,
            19260, 20083, 20887, 21669, 22431, 23170, 23886, 24579, 25248, 25891,
            26509, 27101, 27666, 28204, 28714, 29196, 29649, 30072, 30466, 30830,
            31164, 31466, 31738, 31978, 32187, 32364, 32509, 32622, 32703, 32751,
            32767, 32751, 32703, 32622, 32509, 32364, 32187, 31978, 31738, 31466,
            31164, 30830, 30466, 30072, 29649, 29196, 28714, 28204, 27666, 27101,
            26509, 25891, 25248, 24579, 23886, 23170, 22431, 21669, 20887, 20083,
            19260, 18418, 17557, 16680, 15786, 14876, 13951, 13013, 12062, 11099,
            10125, 9141, 8149, 7148, 6140, 5126, 4106, 3083, 2057, 1029,
            0, -1029, -2057, -3083, -4106, -5126, -6140, -7148, -8149, -9141,
            -10125, -11099, -12062, -13013, -13951, -14876, -15786, -16680, -17557, -18418,
            -19260, -20083, -20887, -21669, -22431, -23170, -23886, -24579, -25248, -25891,
            -26509, -27101, -27666, -28204, -28714, -29196, -29649, -30072, -30466, -30830,
            -31164, -31466, -31738, -31978, -32187, -32364, -32509, -32622, -32703, -32751,
            -32767, -32751, -32703, -32622, -32509, -32364, -32187, -31978, -31738, -31466,
            -31164, -30830, -30466, -30072, -29649, -29196, -28714, -28204, -27666, -27101,
            -26509, -25891, -25248, -24579, -23886, -23170, -22431, -21669, -20887, -20083,
            -19260, -18418, -17557, -16680, -15786, -14876, -13951, -13013, -12062, -11099,
            -10125, -9141, -8149, -7148, -6140, -5126, -4106, -3083, -2057, -1029
        };
    }
}
