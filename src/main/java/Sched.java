/*
 * Edits daily schedules: device classes, typical days that each hold timed events, and a calendar
 * that maps weekdays and dates to those days. A DispArea window plots the events of the day being
 * shown on a 24-hour axis, one horizontal line per class, through DrawArea, and LegendaWin lists
 * each distinct command, shape and colour in use. Nearly every edit is an action command sent to
 * an actionPerformed method, and these methods often chain steps by firing a new ActionEvent back
 * into the same method. loadAll rebuilds classes, days, calendar and area from pipe-separated
 * lines sent by a CGI, and saveAll posts them back on a worker thread. Deleted classes and days
 * become null slots and are never compacted, so list positions and array indexes differ. backref
 * must be set before init, because init and DispArea read its strings and flags.
 */
import java.applet.Applet;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.Enumeration;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

public class Sched extends Applet implements ItemListener, ActionListener {

	private int xweb_model=3000;

	/**
	 * Each edit sets this to true, and then backref.setChangedTitle is called. saveAll clears it
	 * when the save starts and sets it again if either upload throws.
	 */
	public boolean has_changed=false;
	public boolean exitAndSave=false;

	// colori
	private Color blu_scuro=new Color(10335693);
	private Color blu_chiaro=new Color(6656945);
	private Color nostro_grigio=new Color(15790320);

	// limiti array vari
	private static int MAX_DISPOSITIVOS=1;
	private static int MAX_ANALS=1;
	private static int MAX_DIGIS=1;
	private static int MAX_CMDS_PER_DISP=1;
	private static int MAX_CMDS=1;
	private static int MAX_EXTRADEFS=1;

	/**
	 * MAX_YYY is the number of vertical steps for class lines. A class in slot s is drawn at y =
	 * (height-3*Y_disp)*s/MAX_YYY + 2*Y_disp. With height 770, slot 10 gives 560*10/20+140 = 420.
	 */
	private static int MAX_CLASSES=800;		// numero massimo classi
	private static int MAX_EVENTS=1000;		// numero massimo eventi
	private static int MAX_YYY=20;			// valore su y corrispondente al max delle classi

	/**
	 * Bounds the giornate array. Days are added at giornateNr+1 and are never reused after
	 * deletion, so this limits how many days can be created, not how many exist at once.
	 */
	private static int MAX_GIORNATE=100;	// numero massimo giornate tipo

	public JComboBox template_choice=new JComboBox();

	/**
	 * Owner applet. It supplies langStrings, mylang, isReadOnly, the code base host and strPort
	 * for CGI URLs, setChangedTitle, checkOpenNotes, mainJDialog, and the doc and style2 used by
	 * loadAll. Every method here reads it, so it must be assigned before init runs.
	 */
	public SuperV backref;

	private MediaTracker tracker=new MediaTracker(this);

	// numero massimo icone stampabili su mappa oraria
	private static int MAX_PRINT_ICONS=10;
	/**
	 * DrawArea draws icona_print[whichColor] for printing events (type 1). Such an event needs
	 * whichColor below MAX_PRINT_ICONS, and that slot must hold a loaded image.
	 */
	public Image [] icona_print=new Image[MAX_PRINT_ICONS];

	// ultima classe su lista
	private int lastClass=0;

	// numero aree standard
	private static int MAX_AREAS=5;

	/**
	 * Set by mouseClicked to the click point plus 12. The "EX-" command opens the operations menu
	 * here, just past the info popup.
	 */
	public int currx=0;
	public int curry=0;

	/**
	 * Adds buffer[i]*10^i for i from 0 to length-2, so the last element is not included. For
	 * {3,2,7} the result is 3*1 + 2*10 = 23. An empty or one-element buffer gives 0. The int sum
	 * overflows once the buffer has more than about ten digits.
	 */
	public int myIHF(int [] buffer) {

		int multiply_x=1;
		int temp=0;

		for(int i=0;i<buffer.length-1;i++) {
			temp+=(buffer[i]*multiply_x);
			multiply_x*=10;
		}
		return temp;
	}

	public ExtraDef [] extraDefs=new ExtraDef[MAX_EXTRADEFS];
	public int extraDefsNR=0;

	public JDialog errWindow;

	/**
	 * Read once. Dialogs are centred by placing them at half the screen size minus half their own
	 * width and height.
	 */
	public Dimension screenSize=Toolkit.getDefaultToolkit().getScreenSize();

	/**
	 * Saved position of the legend window. -1 for both means none is known. loadAll fills these
	 * from a LEGPOS line, and LegendaWin's constructor uses them only if they fall inside the
	 * screen.
	 */
	public int leg_x_def=-1;
	public int leg_y_def=-1;

	// riferimento a me
	public Sched schedRef=this;

	public JFrame mF=new JFrame();

	/**
	 * Calendar window. Its periodics[0..6] and the nonperiodics map, keyed by date string, each
	 * hold a dayRef that is an index into giornate. Deleting a day remaps these, and saveAll and
	 * loadAll persist them.
	 */
	private Cal calendario=new Cal(mF,false);

	/**
	 * Index into dispAreas. When a class is created through "contDevAdd", okNDevFin sends addEvent
	 * or addPrintingEvent to this area.
	 */
	public int calledFromWhich=0;

	/**
	 * The array index is the class id that Event.whichClass and cl_ypos refer to. Deletion sets
	 * the slot to null and classesnr is not lowered, so classesnr is one past the highest index
	 * ever used. The combo lists hold the names of the non-null entries in array order.
	 */
	public DispClass [] devClasses=new DispClass [MAX_CLASSES];
	public int classesnr=0;

	/**
	 * Only slot 0 is ever created here, in init and again in loadAll. Every loop over areas still
	 * checks for null.
	 */
	public DispArea [] dispAreas=new DispArea[MAX_AREAS];
	public int areasnr=1;

	public JDialog classesListWin;

	/**
	 * The two combo boxes are kept in step: every add, remove and insert is made at the same
	 * position in both. A position is mapped to a devClasses index either by counting non-null
	 * entries or by matching the class name.
	 */
	public JComboBox classesList=new JComboBox();
	public JComboBox classesList_2=new JComboBox();

	/**
	 * Slot 0 is the standard day. It cannot be deleted, and events added there can be copied to
	 * every other day. giornateNr is the highest index in use, so loops over days use <= and skip
	 * nulls. giornateCurrent is the day the area shows.
	 */
	public Giornata [] giornate=new Giornata[MAX_GIORNATE];
	public int giornateNr=0;
	public int giornateCurrent=0;

	public DispData [] devData=new DispData[MAX_DISPOSITIVOS];
	public int devDatanr=0;

	private JDialog warnJDialog;
	private JDialog warnJDialog2;

	private JDialog saveLoadJDialog;

	/**
	 * Indexed by the values in DispData.commands and Event.whichCmd. desc is the text shown in
	 * command lists and the legend. id is what the command filter compares.
	 */
	public Comando [] allCommands=new Comando[MAX_CMDS];
	public int allCommandsNR=0;

	private Font arial_bold_font;

	public Font appBoldFont;
	public Font appFont;
	public Font graphFont;
	public Font axisFont;

	private JComboBox deviceList=new JComboBox();

	private JComboBox deviceType=new JComboBox();

	public JTextField eventPrintoutName=new JTextField(20);
	public JComboBox eventColor=new JComboBox();
	public JComboBox eventPrintingColor=new JComboBox();
	public JComboBox eventShape=new JComboBox();
	public JCheckBox eventAllDay;
	public JCheckBox eventJLabels;

	/**
	 * 0 for a command event and 1 for a printing event. okNDevFin reads it from
	 * eventTypeJComboBox, and DispArea.itemStateChanged branches on it.
	 */
	public int eventType=0;

	public JComboBox eventTypeJComboBox;

	/**
	 * Rebuilt each time deleteSTE runs. style1 is red bold and style2 black bold, and only style2
	 * is used for the usage report.
	 */
	public StyledDocument doc;
	public Style style1;
	public Style style2;
	public String suggestedExportFile="";

	public JTextPane errorsTA=new JTextPane();
	/**
	 * Both become true in init and then false when backref.isReadOnly is set. DispArea reads them
	 * in its constructor to disable menu items, and mouseDragged reads them to refuse drags, so
	 * they must be set before any area is built.
	 */
	public boolean canEditEvents=false;
	public boolean canEditMostly=false;

	private JLabel stateJLabel=new JLabel("                                         ", JLabel.CENTER);

	public int param_lang=0;

	public JDialog devicesWin;

	/**
	 * Parallel arrays. The checkbox windowCBS[g] stands for device devData[windowIndexes[g]], and
	 * only the first totalIndexes entries are read. okNDev and okNDevFin read the ticked boxes to
	 * build a class's device list.
	 */
	public int [] windowIndexes=new int[MAX_DISPOSITIVOS];
	public JCheckBox [] windowCBS=new JCheckBox[MAX_DISPOSITIVOS];
	public int totalIndexes=0;
	public JTextField windowName=new JTextField(26);

	/**
	 * editingWhichIndex is a position in the combo lists, while editingClassWhich is the matching
	 * devClasses index once deleted slots are skipped. Both are needed because the lists omit null
	 * classes.
	 */
	public boolean editingClass=false;
	public int editingWhichIndex=0;
	public int editingClassWhich=0;

	/**
	 * When true, okNDevFin opens the add-event dialog right after storing the class. contDev
	 * clears it if the name is empty, and addEvent clears it when it runs.
	 */
	public boolean addAlsoEvent=false;

	public String projname_glob;

	//////////////////////////////////////
	// ENCODE DECODE colori
	/////////////////////////////////////
	public int encodeColor(Color enCol) {

		// Compares by reference with the Color constants, so only those exact instances match. An
		// equal colour built with new Color, or a null, falls through to 12. decodeColor reverses
		// codes 0 to 11, so encodeColor(decodeColor(5)) is 5.
		if(enCol==Color.orange) {
			return 0;
		} else if(enCol==Color.blue) {
			return 1;
		} else if(enCol==Color.yellow) {
			return 2;
		} else if(enCol==Color.red) {
			return 3;
		} else if(enCol==Color.pink) {
			return 4;
		} else if(enCol==Color.green) {
			return 5;
		} else if(enCol==Color.magenta) {
			return 6;
		} else if(enCol==Color.gray) {
			return 7;
		} else if(enCol==Color.lightGray) {
			return 8;
		} else if(enCol==Color.darkGray) {
			return 9;
		} else if(enCol==Color.cyan) {
			return 10;
		} else if(enCol==Color.black) {
			return 11;
		} else {
			return 12;
		}
	}

	/**
	 * Code 12 and any code outside 0 to 11 give null. A Giornata saved with a colour outside the
	 * table therefore loads with a null myColor, which encodes back to 12.
	 */
	public Color decodeColor(int inCol) {
		switch(inCol) {
			case 0:
				return Color.orange;
			case 1:
				return Color.blue;
			case 2:
				return Color.yellow;
			case 3:
				return Color.red;
			case 4:
				return Color.pink;
			case 5:
				return Color.green;
			case 6:
				return Color.magenta;
			case 7:
				return Color.gray;
			case 8:
				return Color.lightGray;
			case 9:
				return Color.darkGray;
			case 10:
				return Color.cyan;
			case 11:
				return Color.black;
			default:
				return null;
		}
	}


	/**
	 * Runs once before any area exists. It sets the edit flags first, because the DispArea built
	 * at the end reads them. It then chooses fonts, builds the shared dialogs and combo contents,
	 * and creates the first area.
	 */
	public void init() {

		canEditEvents=true;
		canEditMostly=true;

		// The Japanese setting uses the logical "Default" font, and every other language uses
		// arial. The sizes are the same in both branches.
		if(backref.mylang.equals("jp") || backref.mylang.equals("Japanese")) {
			arial_bold_font=new Font("Default", Font.BOLD,  14);
			appBoldFont=new Font("Default", Font.BOLD,  12);
			appFont=new Font("Default", Font.BOLD,  12);
			graphFont=new Font("Default", Font.BOLD,  12);
			axisFont=new Font("Default", Font.BOLD,  10);

		} else {
			arial_bold_font=new Font("arial", Font.BOLD,  14);
			appBoldFont=new Font("arial", Font.BOLD,  12);
			appFont=new Font("arial", Font.BOLD,  12);
			graphFont=new Font("arial", Font.BOLD,  12);
			axisFont=new Font("arial", Font.BOLD,  10);

		}

		eventAllDay=new JCheckBox(backref.langStrings[622],false);
		eventJLabels=new JCheckBox(backref.langStrings[623],false);

		// Read-only mode overrides the defaults set above, so menus and drags in the area built
		// below start disabled.
		if(backref.isReadOnly==true) {
			canEditEvents=false;
			canEditMostly=false;
		}

		setFont(appFont);

		////////////////// FINESTRA ERRORE /////////////////////
			errWindow=new JDialog(mF,backref.langStrings[624],true);
			// Modal error dialog. okEvent shows it when the start time is not a valid hour and
			// minute, and its button sends ERCLOSE to hide it.
			errWindow.getContentPane().setLayout(new GridLayout(0,1));
			errWindow.setBounds(screenSize.width/2-185,screenSize.height/2-60,370,120);
			errWindow.getContentPane().setBackground(blu_scuro);
			errWindow.setForeground(Color.black);
			JLabel errorel=new JLabel(backref.langStrings[625],SwingConstants.CENTER);
			errorel.setBackground(blu_scuro);
			errorel.setForeground(Color.black);
			errWindow.getContentPane().add(errorel);
			JPanel ercontainer=new JPanel();
			ercontainer.setBackground(blu_scuro);

			JButton ejb=new JButton(backref.langStrings[604]);
			ejb.setBackground(blu_scuro);
			ejb.setForeground(Color.black);
			ejb.setActionCommand("ERCLOSE");
			ejb.addActionListener(this);
			ercontainer.add(ejb);
			errWindow.getContentPane().add(ercontainer);
		////////////////// FINE  ERRORE  ///////////////////////

			// calendario
			calendario.start(schedRef);
			calendario.setSize(310,400);

		// colori eventi di stampa
	  	eventPrintingColor.addItem(backref.langStrings[633]);
	  	eventPrintingColor.addItem(backref.langStrings[639]);
	  	eventPrintingColor.addItem(backref.langStrings[635]);
	  	eventPrintingColor.addItem(backref.langStrings[637]);

	  	// colori eventi
	  	eventColor.addItem(backref.langStrings[632]);
	  	eventColor.addItem(backref.langStrings[633]);
	  	eventColor.addItem(backref.langStrings[634]);
	  	eventColor.addItem(backref.langStrings[635]);
	  	eventColor.addItem(backref.langStrings[636]);
	  	eventColor.addItem(backref.langStrings[637]);
	  	eventColor.addItem(backref.langStrings[638]);
	  	eventColor.addItem(backref.langStrings[639]);
	  	eventColor.addItem(backref.langStrings[640]);
	  	eventColor.addItem(backref.langStrings[641]);
	  	eventColor.addItem(backref.langStrings[642]);
	  	eventColor.addItem(backref.langStrings[643]);
		// Preselects the fourth colour in the list.
		eventColor.setSelectedIndex(3);

		// forme eventi
		eventShape.addItem(backref.langStrings[644]);
		eventShape.addItem(backref.langStrings[645]);
		eventShape.addItem(backref.langStrings[646]);
		eventShape.addItem(backref.langStrings[647]);
		eventShape.addItem(backref.langStrings[648]);

		// Non-modal window for choosing an existing class. Its buttons send edClass, delClass and
		// closeEdit to this applet's actionPerformed.
		classesListWin=new JDialog(mF,backref.langStrings[649],false);
		classesListWin.getContentPane().setLayout(new GridLayout(0,1,0,0));
		classesListWin.setBounds(screenSize.width/2-160,screenSize.height/2-55,320,110);
		classesListWin.setBackground(blu_scuro);
		classesListWin.setForeground(Color.black);
		classesList.setForeground(Color.black);
		classesListWin.getContentPane().add(classesList);
		JPanel classesJPanel=new JPanel();
			classesJPanel.setLayout(new GridLayout(1,0,0,0));

			JButton editClassJ=new JButton(backref.langStrings[650]);
			editClassJ.setForeground(Color.black);
			editClassJ.setBackground(blu_scuro);
			editClassJ.setActionCommand("edClass");
			editClassJ.addActionListener(this);
			classesJPanel.add(editClassJ);

			JButton delClassJ=new JButton(backref.langStrings[548]);
			delClassJ.setForeground(Color.black);
			delClassJ.setBackground(blu_scuro);
			delClassJ.setActionCommand("delClass");
			delClassJ.addActionListener(this);
			classesJPanel.add(delClassJ);

			JButton closeClassJButton=new JButton(backref.langStrings[516]);
			closeClassJButton.setForeground(Color.black);
			closeClassJButton.setBackground(blu_scuro);
			closeClassJButton.setActionCommand("closeEdit");
			closeClassJButton.addActionListener(this);
			classesJPanel.add(closeClassJButton);

		classesListWin.getContentPane().add(classesJPanel);


		// status iniziale
		stateJLabel.setText(backref.langStrings[651]);

		// area di visualizzazione
		dispAreas[0]=new DispArea(0);

		// Any interruption or error while waiting is ignored, so init always finishes.
		try { tracker.waitForAll(); } catch (Exception e) { }

	}

	/**
	 * Does nothing in this class. edClass still calls it after changing deviceType, so a handler
	 * added here would run on that path.
	 */
	public void itemStateChanged(ItemEvent e) {

	}

//////////////////////////////////////
// chiamate a vari eventi
////////////////////////////////////
	public void actionPerformed (ActionEvent cE) {

		// Commands are compared with ==. This matches because each command is set from a string
		// literal, and Java interns identical literals. Commands built at runtime, such as
		// "GIO-"+i, are matched with startsWith instead.
		if (cE.getActionCommand()=="cancDev")  {

			if(devicesWin!=null) {
				devicesWin.setVisible(false);
			}
			devicesWin.setVisible(false);
			editingClass=false;

		} else if (cE.getActionCommand()=="edClass")  {

			// Switches the device-selection flow into edit mode, so okNDevFin replaces the chosen
			// class in place instead of appending a new one.
			editingClass=true;

			editingWhichIndex=classesList.getSelectedIndex();

			// converte indice nella lista in indice della classe (saltando le cancellate)
			int whichPresent=0;
			int realwhichPresent=0;

			// Maps a list position to an array index by counting non-null classes. With devClasses
			// [A, null, B, C] and position 1: i=0 gives real 1 and present 1, i=1 (null) gives
			// real 2, and i=2 gives real 3 and present 2, which stops the loop. real-1 = 2 is B.
			for(int i=0;(whichPresent<=(editingWhichIndex)) && i<classesnr;i++) {
				realwhichPresent++;
				if(devClasses[i]!=null) {
					whichPresent++;
				}
			}
			realwhichPresent--;
			editingClassWhich=realwhichPresent;


			// Selects the second device type and then sends the item event by hand, because
			// setSelectedIndex alone would not call this class's own handler here.
			deviceType.setSelectedIndex(1);
			itemStateChanged(new ItemEvent(deviceType,ItemEvent.ITEM_STATE_CHANGED,deviceType,1));

		} else if (cE.getActionCommand()=="delClass")  {

			// Modal confirmation dialog, so setVisible below blocks until delClassOk or
			// delClassCanc hides it.
			warnJDialog=new JDialog(mF,backref.langStrings[512],true);
			warnJDialog.setBackground(blu_scuro);
			warnJDialog.setForeground(Color.black);
			warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
			warnJDialog.getContentPane().add(new JLabel(backref.langStrings[652],SwingConstants.CENTER));
			JPanel pane=new JPanel();
				pane.setBackground(blu_scuro);
				JButton ok=new JButton(backref.langStrings[525]);
				ok.setBackground(blu_scuro);
				ok.setForeground(Color.black);
				ok.setActionCommand("delClassOk");
				ok.addActionListener(this);
				pane.add(ok);
				JButton cancel=new JButton(backref.langStrings[515]);
				cancel.setBackground(blu_scuro);
				cancel.setForeground(Color.black);
				cancel.setActionCommand("delClassCanc");
				cancel.addActionListener(this);
				pane.add(cancel);
			warnJDialog.getContentPane().add(pane);


			warnJDialog.setBounds(screenSize.width/2-180,screenSize.height/2-50,360,100);
			warnJDialog.setVisible(true);


		} else if (cE.getActionCommand()=="delClassCanc")  {

			warnJDialog.setVisible(false);

	// cancella classe e tutti i suoi eventi
		} else if(cE.getActionCommand()=="delClassOk") {

			warnJDialog.setVisible(false);

			// Takes the list position again and remaps it, the same way as edClass, to find the
			// array slot to clear.
			editingWhichIndex=classesList.getSelectedIndex();

			int whichPresent=0;
			int realwhichPresent=0;
			for(int i=0;(whichPresent<=(editingWhichIndex)) && i<classesnr;i++) {
				realwhichPresent++;
				if(devClasses[i]!=null) {
					whichPresent++;
				}
			}
			realwhichPresent--;
			editingClassWhich=realwhichPresent;

			// The slot becomes null and is never reused, so event indexes of other classes stay
			// valid. Its y slot goes back to -3636 so another class can take it, and its events
			// are removed from each open area.
			devClasses[editingClassWhich]=null;
			for(int i=0;i<areasnr;i++) {
				if(dispAreas[i]!=null) {
					dispAreas[i].cl_ypos[editingClassWhich]=-3636;
					for(int j=0;j<dispAreas[i].myEventsNr;j++) {
						if(dispAreas[i].myEvents[j]!=null && dispAreas[i].myEvents[j].whichClass==editingClassWhich) {
							dispAreas[i].myEvents[j]=null;
						}
					}
				}
			}

			// cancella da lista quella posizione
			classesList.removeItemAt(editingWhichIndex);
			classesList_2.removeItemAt(editingWhichIndex);

			// rinfresca aree orario
			for(int i=0;i<areasnr;i++) {
				// Repaints each area and recalculates any visible legend, whose height depends on
				// how many distinct commands remain.
				if(dispAreas[i]!=null) { dispAreas[i].repaint();

					// rinfresca legende aperte
					if(dispAreas[i].legendaWin!=null && dispAreas[i].legendaWin.isVisible()) {
						dispAreas[i].legendaWin.calc();
					}
				}
			}

			has_changed=true;
			backref.setChangedTitle();

		} else if (cE.getActionCommand()=="closeEdit")  {
			if(classesListWin!=null) { classesListWin.setVisible(false); }
		} else if(cE.getActionCommand()=="contDevAdd")  {
			addAlsoEvent=true;
			actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"contDev"));
		} else if (cE.getActionCommand()=="contDev")  {


			// An empty class name stops the flow with a warning and cancels any pending add-event.
			if(windowName.getText().length()<1) {
				warnJDialog=new JDialog(mF,backref.langStrings[512],true);
				warnJDialog.setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
				warnJDialog.getContentPane().add(new JLabel(backref.langStrings[653],SwingConstants.CENTER));
				JPanel pane=new JPanel();
					JButton ok=new JButton(backref.langStrings[604]);
					ok.setActionCommand("backNoNam");
					ok.setBackground(blu_scuro);
					ok.setForeground(Color.black);
					ok.addActionListener(this);
					pane.add(ok);
					warnJDialog.getContentPane().add(pane);
				warnJDialog.setBounds(screenSize.width/2-120,screenSize.height/2-50,240,100);
				warnJDialog.setVisible(true);
				addAlsoEvent=false;
			} else {
				// simula pulsante!
				actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"okNDev"));
			}


		} else if (cE.getActionCommand()=="backNoNam")  {

			warnJDialog.setVisible(false);

		} else if (cE.getActionCommand()=="okNDev")  {

			// When editing, checks every event of the class in every area against the ticked
			// devices. A command that some ticked device lacks blocks the change with a warning.
			// New classes skip this check.
			boolean missingCmd=false;

			if(!editingClass) {
				// simula pulsante!
				actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"okNDevFin"));
			} else {

				// controlla se un evento della classe usa un comando assente da un dispositivo selezionato
				for(int ii=0;ii<areasnr;ii++) {
					if(dispAreas[ii]!=null) {
						for(int i=0;i<dispAreas[ii].myEventsNr;i++) {
							if(dispAreas[ii].myEvents[i]!=null && dispAreas[ii].myEvents[i].whichClass==editingClassWhich) {

								// For each ticked device, hasCmd becomes 1 when any of its
								// commands equals the event's whichCmd. One device without the
								// command is enough to set missingCmd.
								for(int g=0;g<totalIndexes;g++) {
									int hasCmd=0;
									if(windowCBS[g].isSelected()) {
										for(int a=0;a<devData[windowIndexes[g]].cmds_nr;a++) {
											if(devData[windowIndexes[g]].commands[a]==dispAreas[ii].myEvents[i].whichCmd) {
												hasCmd=1;
											}
										}
										if(hasCmd==0) {
											missingCmd=true;
										}
									}
								}
							}
						}
					}
				}

				if(missingCmd) {

					warnJDialog=new JDialog(mF,backref.langStrings[512],true);
					warnJDialog.setBackground(blu_scuro);
					warnJDialog.setForeground(Color.black);
					warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
					warnJDialog.getContentPane().add(new JLabel(backref.langStrings[654],SwingConstants.CENTER));
					warnJDialog.getContentPane().add(new JLabel(backref.langStrings[655],SwingConstants.CENTER));
					JPanel pane=new JPanel();
						JButton ok=new JButton(backref.langStrings[604]);
						ok.setBackground(blu_scuro);
						ok.setForeground(Color.black);
						ok.setActionCommand("backNoNam");
						ok.addActionListener(this);
						pane.add(ok);
						warnJDialog.getContentPane().add(pane);
					warnJDialog.setBounds(screenSize.width/2-220,screenSize.height/2-55,440,110);
					warnJDialog.setVisible(true);
				} else {
					// simula pulsante!
					actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"okNDevFin"));
				}
			}

		} else if (cE.getActionCommand()=="okNDevFin")  {

			if(devicesWin!=null) {
				devicesWin.setVisible(false);
			}

			int chosenNr=0;
			int [] chosenIndexes=new int[MAX_DISPOSITIVOS];

			// Collects the ticked device indexes in checkbox order. The resulting array is kept by
			// the new DispClass itself.
			for(int i=0;i<totalIndexes;i++) {
				if(windowCBS[i].isSelected()) {
					chosenIndexes[chosenNr]=windowIndexes[i];
					chosenNr++;
				}
			}

			// When editing, the class is replaced at its own index, so events that refer to it
			// stay attached. Its name is replaced at the same list position in both lists.
			if(editingClass) {
				devClasses[editingClassWhich]=new DispClass(windowName.getText(),chosenIndexes, chosenNr);

				classesList.removeItemAt(editingWhichIndex);
				classesList.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex);

				classesList_2.removeItemAt(editingWhichIndex);
				classesList_2.insertItemAt(devClasses[editingClassWhich].className,editingWhichIndex);

				// rinfresca vari
				for(int i=0;i<areasnr;i++) {
					if(dispAreas[i]!=null) { dispAreas[i].repaint(); }
				}

			} else {
				// A new class is stored at classesnr. Before classesnr is raised, the loop below
				// counts the live classes in front of it, which is the position of the name just
				// appended. With [A, null, B] this gives index 3 and position 2.
				devClasses[classesnr]=new DispClass(windowName.getText(),chosenIndexes, chosenNr);

				classesList.addItem(windowName.getText());
				classesList_2.addItem(windowName.getText());

				// indice in lista della nuova classe
				editingWhichIndex=0;
				for(int i=0;i<classesnr;i++) {
					if(devClasses[i]!=null) {
						editingWhichIndex++;
					}
				}

				classesnr++;
			}

			has_changed=true;
			backref.setChangedTitle();

			// rinfresca vari
			for(int i=0;i<areasnr;i++) {
				if(dispAreas[i]!=null) { dispAreas[i].repaint(); }
			}

			// The event dialog opens in the area the flow started from. Type 0 opens addEvent and
			// type 1 opens addPrintingEvent, and any other value opens nothing.
			if(addAlsoEvent==true) {

				eventType=eventTypeJComboBox.getSelectedIndex();

				if(eventType==0) {
					dispAreas[calledFromWhich].actionPerformed(new ActionEvent(dispAreas[calledFromWhich],ActionEvent.ACTION_PERFORMED,"addEvent"));
				} else if(eventType==1) {
					dispAreas[calledFromWhich].actionPerformed(new ActionEvent(dispAreas[calledFromWhich],ActionEvent.ACTION_PERFORMED,"addPrintingEvent"));
				}

			}

			editingClass=false;

		} else if(cE.getActionCommand()=="justContWarn")  {
			if(warnJDialog!=null) { warnJDialog.setVisible(false); }
		} else if(cE.getActionCommand()=="selAll") {
			for(int i=0;i<totalIndexes;i++) {
				windowCBS[i].setSelected(true);
			}
		} else if(cE.getActionCommand()=="deselAll") {
			for(int i=0;i<totalIndexes;i++) {
				windowCBS[i].setSelected(false);
			}

// chiude finestra errore
		} else if(cE.getActionCommand()=="ERCLOSE")  {
			errWindow.setVisible(false);
		}
	}

	////////////////////////////////////////
	/////////// CLASSE DISPCLASS
	///////////////////////////////////////

		protected class DispClass {

			/**
			 * Holds dispNr device indexes into devData. The constructor keeps the array it is
			 * given, not a copy. Classes made through the STE dialogs pass null and 0.
			 */
			int[] dispositivi=new int[MAX_DISPOSITIVOS];
			String className;
			int dispNr;
			public boolean currStatus;
			public boolean justPressedState=false;
			public boolean justPressedNote=false;
			public int countdown=0;

			public boolean isReal=true;

			public DispClass(String className, int [] dispositivi, int dispNr) {

				this.className=className;
				this.dispositivi=dispositivi;
				this.dispNr=dispNr;

			}

			// reset valori stampa
			void resetPrint() {
				// Unticks every analog, input, digital and status checkbox of each device in the
				// class. With dispNr 0 the outer loop does not run, so a class with a null device
				// array is left alone.
				for(int i=0;i<dispNr;i++) {
					for(int j=0;j<devData[dispositivi[i]].analNR;j++) { devData[dispositivi[i]].labels_orig[j].setSelected(false); }
					for(int j=0;j<devData[dispositivi[i]].inputNR;j++) { devData[dispositivi[i]].inputs_orig[j].setSelected(false); }
					for(int j=0;j<devData[dispositivi[i]].digiNR;j++) { devData[dispositivi[i]].digioCB_name[j].setSelected(false); }
					for(int j=0;j<devData[dispositivi[i]].statusNR;j++) { devData[dispositivi[i]].status_name[j].setSelected(false); }
				}
			} // fine reset valori stampa

		} // fine classe DispClass

	////////////////////////////////////////
	////////// CLASSE DISPDATA
	///////////////////////////////////////

	protected class DispData {

		public int realuid;

		public int uid;
		public String typology;
		public String nomeDisp_orig;
		public JTextField nomeDisp;

		/**
		 * Per-device arrays, each used up to its count field: labels_orig and labels_idx to
		 * analNR, inputs_orig to inputNR, digioCB_name to digiNR, status_name to statusNR.
		 * resetPrint reads these counts.
		 */
		public int [] labels_idx=new int[MAX_ANALS];
		public JCheckBox [] labels_orig=new JCheckBox[MAX_ANALS];
		public JCheckBox [] inputs_orig=new JCheckBox[MAX_DIGIS];

		public JCheckBox[] digioCB_name=new JCheckBox[MAX_DIGIS];
		public JCheckBox[] status_name=new JCheckBox[MAX_DIGIS];

		/**
		 * Indexes into allCommands, valid up to cmds_nr. okNDev and DispArea.itemStateChanged test
		 * class compatibility against these.
		 */
		public int [] commands=new int[MAX_CMDS_PER_DISP];
		public int cmds_nr=0;

		public int analNR=0;
		public int inputNR=0;
		public int digiNR=0;
		public int statusNR=0;

		// costruttore
		public DispData (int realuid
						,String typology
						,String nomeDisp_orig
						,String nomeDisp
						,int uid
						,String cmd
						,String rx
						,String dv
						,String id_500
						)
		{

		}

	} // fine classe DispData

	////////////////////////////////////////
	////////// CLASSE EVENT
	///////////////////////////////////////

	protected class Event {

		/**
		 * whichClass indexes devClasses and cl_ypos, and whichCmd indexes allCommands. An hourEnd
		 * of 36 means the event has no end.
		 */
		public int whichClass;
		public int whichCmd;
		public int hourStart;
		public int minStart;
		public int hourEnd;
		public int minEnd;
		/**
		 * The shape code drawn by DrawArea and LegendaWin is 0 circle, 1 square, 2 triangle, 3 bar
		 * and 4 diamond. whichColor is a decodeColor code for command events and an icona_print
		 * index for printing events.
		 */
		public int whichShape;
		public int whichColor;
		public int eventType=0; // 0 comando, 1 stampa
		public String anal_selected;
		public String inputs_selected;
		public String outputs_selected;
		public String states_selected;

		public String printoutName="";

		// messo a true quando gia` scritto nel salvataggio
		public boolean alreadySaved=false;

		/**
		 * The argument order differs from the field order: eventType comes first, and hourEnd and
		 * minEnd come last, after printoutName.
		 */
		public Event(int eventType, int whichClass,int whichCmd,int hourStart, int minStart, int whichShape, int whichColor, String anal_selected, String inputs_selected, String outputs_selected, String states_selected, String printoutName, int hourEnd, int minEnd) {
			this.eventType=eventType;
			this.whichClass=whichClass;
			this.whichCmd=whichCmd;
			this.hourStart=hourStart;
			this.minStart=minStart;
			this.whichShape=whichShape;
			this.whichColor=whichColor;
			this.anal_selected=anal_selected;
			this.inputs_selected=inputs_selected;
			this.outputs_selected=outputs_selected;
			this.states_selected=states_selected;
			this.printoutName=printoutName;
			this.hourEnd=hourEnd;
			this.minEnd=minEnd;
		}

	} // fine classe Event

	////////////////////////////////////////
	//////////// CLASSE EXTRADEF
	///////////////////////////////////////

	protected class ExtraDef {

		String cmd_comp;
		String cmd_send;
		String cmd_int;
		String cmd_tag;

		public ExtraDef (String definition) {

		}
	} // fine classe ExtraDef

	////////////////////////////////////////
	//////////// CLASSE COMANDO
	///////////////////////////////////////

	protected class Comando {

		/**
		 * desc is the text shown in the command combo and the legend. id is the value compared to
		 * drop duplicate commands when a class has several devices.
		 */
		String cmd;
		String rx;
		String dv;
		String desc;
		String label;
		int id;
		String id_500;

		public Comando (String cmd, int id) {

		}
	} // fine classe Comando

	////////////////////////////////
	////// GIORNATA
	////////////////////////////////

	public class Giornata {

		public String desc;
		public Event [] myEvents=new Event[MAX_EVENTS];
		public int myEventsNr=0;
		public boolean isYearly=false;

		public Color myColor;

		/**
		 * Copies each of the first MAX_EVENTS entries into a new Event, so the passed array must
		 * have at least that many slots. Later edits to the source events do not reach this day.
		 * Strings are shared, and null slots stay null.
		 */
		public Giornata (String desc, Event [] myEvents,int myEventsNr, int colorCode, boolean isYearly) {

			this.desc=desc;

			// copia gli eventi
			for(int i=0;i<MAX_EVENTS;i++) {
				if(myEvents[i]==null) {
					this.myEvents[i]=null;
				} else {
					this.myEvents[i]=new Event(myEvents[i].eventType,myEvents[i].whichClass,myEvents[i].whichCmd,myEvents[i].hourStart,myEvents[i].minStart,myEvents[i].whichShape,myEvents[i].whichColor,myEvents[i].anal_selected,myEvents[i].inputs_selected,myEvents[i].outputs_selected,myEvents[i].states_selected,myEvents[i].printoutName,myEvents[i].hourEnd,myEvents[i].minEnd);
				}
			}
			this.myEventsNr=myEventsNr;

			// A colour code outside 0 to 11 leaves myColor null.
			this.myColor=decodeColor(colorCode);

		    this.isYearly=isYearly;

		} // fine costruttore


	} // fine classe GIORNATA

	///////////////////////////////////////////////
	////////////////////// DispArea
	/////////////////////////////////////////////

	protected class DispArea extends JFrame implements ActionListener,WindowListener,ItemListener,DocumentListener {

		// trascinamento eventi (drag and drop)
		private boolean eventDragging=false;

		public DrawArea myDrawArea = new DrawArea ();

		// posizioni linee delle classi
		private int cl_ypos []=new int [MAX_CLASSES];

		// eventi mostrati
		private Event [] myEvents=new Event [MAX_EVENTS];
		private int myEventsNr=0;

		// titolo
		public String myTitle;

		// menu operazioni su evento
		public JPopupMenu opermenu=new JPopupMenu();

		// menu info eventi sotto il mouse
		public JPopupMenu infomenu=new JPopupMenu();

		// evento sotto il mouse
		public int infomenuWhich=-1;
		public int infomenupnt=0;
		public int [] infomenuArray=new int[MAX_EVENTS];

		// indica se il punto trovato e` l'inizio o la fine dell'evento
		public boolean [] infomenuArray_isStart=new boolean [MAX_EVENTS];

		// evento di cui cliccato edit
		public int eventOnOper=-1;

		// classe sotto il mouse
		public int classWhich=-1;

		private JMenuBar mb = new JMenuBar();

		private JMenu fileMenu;
		private JMenu tools;
		private JMenu eventMenu;
		private JMenu daysEditMenu;
		private JMenu daysMenu;
		private JMenu winMenu;

		// indice di me stesso fra le aree
		private int myIndex;

		private LegendaWin legendaWin;
		// editing giornata
		private JDialog newDayJDialog;
		private JTextField newDayName=new JTextField(20);
		private JComboBox newDayColor;
		private JCheckBox newDayYearly;

		private JButton createbutton;

		public JCheckBoxMenuItem Cbmi1;
		public JCheckBoxMenuItem Cbmi2;

		// editing evento
		public JDialog eventJDialog;
		public JPanel printJPanel;
		public JComboBox eventClass;
		public JComboBox eventCmd;
		public JTextField eventHour;
		public JTextField eventMin;
		public JTextField eventName;

		public JTextField eventHour_end;
		public JTextField eventMin_end;

		// modifica evento
		private boolean modifyEvent=false;
		private boolean setOld=false;
		private int wCmd=0;

		// quando aggiungo
		private boolean doingNew=false;

		/**
		 * Set by GOeditSTE so that addSTE fills in the name and checkSTE replaces class
		 * editingSTEwhich. checkSTE resets both afterwards.
		 */
		private boolean editingSTE=false;
		private int editingSTEwhich=-1;

		/**
		 * The allCommands index behind each entry in eventCmd, at the same positions. total_cmd is
		 * the number filled.
		 */
		public int [] cboxes_id=new int[MAX_CMDS];
		public int total_cmd=0;
		public boolean isStart=false;

	    /**
	     * All three kinds of document change go to the same range check.
	     */
	    public void insertUpdate (DocumentEvent e) { changedUpdate(e); }
	    public void removeUpdate (DocumentEvent e) { changedUpdate(e); }
	    public void changedUpdate (DocumentEvent e) {

			// Accepts 0 to 23 in the start-hour field. A value out of range or not a number
			// empties the field. Two valid digits move the focus to the minutes field.
			if (eventHour!=null && e.getDocument()==eventHour.getDocument() && eventHour.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventHour.getText());

					if(value<0 || value>23) {
						// The clearing is queued with invokeLater because Swing forbids changing a
						// document while it is still notifying its listeners. A direct setText
						// here would throw IllegalStateException.
						EventQueue.invokeLater(
		    				new Runnable() {
								public void run() {
									eventHour.setText("");
								}
							});
		    				return;

					}
				} catch (Exception ex) {
					EventQueue.invokeLater(
	    				new Runnable() {
							public void run() {
								eventHour.setText("");
							}
						});
					return;

				}
				if(eventHour.getText().length()==2) {

					eventMin.requestFocus();
				}
			}
			// Minutes must be 0 to 59. Unlike the hour fields, valid minutes do not move the focus
			// on.
			if (eventMin!=null && e.getDocument()==eventMin.getDocument() && eventMin.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventMin.getText());
					if(value<0 || value>59) {
						EventQueue.invokeLater(
		    				new Runnable() {
								public void run() {
									eventMin.setText("");
								}
							});
		    				return;
					}
				} catch (Exception ex) {
					EventQueue.invokeLater(
	    				new Runnable() {
							public void run() {
								eventMin.setText("");
							}
						});
					return;
				}
			}

			// Same rules for the end time, including the jump to the end-minute field after two
			// digits.
			if (eventHour_end!=null && e.getDocument()==eventHour_end.getDocument() && eventHour_end.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventHour_end.getText());

					if(value<0 || value>23) {
						EventQueue.invokeLater(
		    				new Runnable() {
								public void run() {
									eventHour_end.setText("");
								}
							});
		    				return;

					}
				} catch (Exception ex) {
					EventQueue.invokeLater(
	    				new Runnable() {
							public void run() {
								eventHour_end.setText("");
							}
						});
		    				return;
				}
				if(eventHour_end.getText().length()==2) {
					eventMin_end.requestFocus();
				}
			}
			if (eventMin_end!=null && e.getDocument()==eventMin_end.getDocument() && eventMin_end.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventMin_end.getText());
					if(value<0 || value>59) {
						EventQueue.invokeLater(
		    				new Runnable() {
								public void run() {
									eventMin_end.setText("");
								}
							});
							return;
					}
				} catch (Exception ex) {
					EventQueue.invokeLater(
	    				new Runnable() {
							public void run() {
								eventMin_end.setText("");
							}
						});
						return;
				}
			}


	    }

		// permette di mettere limiti in automatico ai campi per immettere ore e minuti
		public void textValueChanged(TextEvent e) {

			// AWT-style counterpart of changedUpdate. Here setText is called directly, because a
			// TextEvent is sent after the text has changed. Two-digit start minutes also move the
			// focus to the end hour.
			if (eventHour!=null && e.getSource()==eventHour && eventHour.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventHour.getText());

					if(value<0 || value>23) { eventHour.setText(""); return; }
				} catch (Exception ex) { eventHour.setText(""); return; }
				if(eventHour.getText().length()==2) { eventMin.requestFocus(); }
			}
			if (eventMin!=null && e.getSource()==eventMin && eventMin.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventMin.getText());

					if(value<0 || value>59) { eventMin.setText(""); return; }
				} catch (Exception ex) { eventMin.setText(""); return; }
				if(eventMin.getText().length()==2)  { eventHour_end.requestFocus(); }
			}

			if (eventHour_end!=null && e.getSource()==eventHour_end && eventHour_end.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventHour_end.getText());

					if(value<0 || value>23) { eventHour_end.setText(""); return; }
				} catch (Exception ex) { eventHour_end.setText(""); return; }
				if(eventHour_end.getText().length()==2) { eventMin_end.requestFocus(); }
			}
			if (eventMin_end!=null && e.getSource()==eventMin_end && eventMin_end.getText().length()>=1) {
				try {
					int value=Integer.parseInt(eventMin_end.getText());

					if(value<0 || value>59) { eventMin_end.setText(""); return; }
				} catch (Exception ex) { eventMin_end.setText(""); return; }
			}

		} // fine textvaluechanged


		public DispArea(int myIndex) // costruttore
		{
			// The title starts as the standard-day label. A GIO- command replaces it with the name
			// of the day shown.
			myTitle=backref.langStrings[674];
			setTitle(backref.langStrings[675]+" "+myTitle);
			setResizable(false);

			// imposta indice area
			this.myIndex=myIndex;

			// posizioni su y a -3636 (non assegnate)
			for(int i=0;i<MAX_CLASSES;i++)
			{
				cl_ypos [i]=-3636;
			}

			getContentPane().add(opermenu);
			getContentPane().add(infomenu);

			fileMenu = new JMenu(backref.langStrings[677]);
			tools= new JMenu(backref.langStrings[678]);
			eventMenu= new JMenu(backref.langStrings[679]);
			daysEditMenu= new JMenu(backref.langStrings[680]);
			daysMenu= new JMenu(backref.langStrings[681]);
			winMenu= new JMenu(backref.langStrings[682]);

			// nuovo STE
			JMenuItem nss=new JMenuItem(backref.langStrings[729]+" "+backref.langStrings[727]);
			nss.setActionCommand("addSTE");
			// This item and the other editing items below are disabled when canEditMostly or
			// canEditEvents was false at construction. They are not re-enabled later.
			if(canEditMostly==false) {
				nss.setEnabled(false);
			}
			nss.addActionListener(this);
			eventMenu.add(nss);

			// modifica STE
			JMenuItem mss=new JMenuItem(backref.langStrings[650]+" "+backref.langStrings[727]);
			mss.setActionCommand("editSTE");
			if(canEditMostly==false) {
				mss.setEnabled(false);
			}
			mss.addActionListener(this);
			eventMenu.add(mss);

			eventMenu.addSeparator();

			// nuovo evento
			JMenuItem nevent=new JMenuItem(backref.langStrings[683]);
			nevent.setActionCommand("addEvent");
			if(canEditMostly==false) {
				nevent.setEnabled(false);
			}
			nevent.addActionListener(this);
			eventMenu.add(nevent);

			// exit
			JMenuItem exit=new JMenuItem(backref.langStrings[684]);
			exit.setActionCommand("exitAll");
			exit.addActionListener(this);
			fileMenu.add(exit);

			// calendario open
			JMenuItem choiceCal=new JMenuItem(backref.langStrings[685]);
			choiceCal.setActionCommand("calOpen");
			choiceCal.addActionListener(this);
			winMenu.add(choiceCal);

			// check item per tipi di evento visualizzati
			Cbmi1=new JCheckBoxMenuItem(backref.langStrings[686],true);
			Cbmi2=new JCheckBoxMenuItem(backref.langStrings[687],true);

			JMenuItem eedit=new JMenuItem(backref.langStrings[650]);
			eedit.setActionCommand("editEvent");
			eedit.addActionListener(this);
			if(canEditEvents==false) {
				eedit.setEnabled(false);
			}
			opermenu.add(eedit);

			JMenuItem edel=new JMenuItem(backref.langStrings[548]);
			edel.setActionCommand("delEventCheck");
			edel.addActionListener(this);
			if(canEditMostly==false) {
				edel.setEnabled(false);
			}
			opermenu.add(edel);

			// modifica giorno
			JMenuItem editDay=new JMenuItem(backref.langStrings[688]);
			editDay.setActionCommand("modGiorno");
			editDay.addActionListener(this);
			if(canEditMostly==false) {
				editDay.setEnabled(false);
			}
			daysEditMenu.add(editDay);

			// nuovo giorno
			JMenuItem newDay=new JMenuItem(backref.langStrings[689]);
			newDay.setActionCommand("newGiorno");
			newDay.addActionListener(this);
			if(canEditMostly==false) {
				newDay.setEnabled(false);
			}
			daysEditMenu.add(newDay);

			// apri calendario
			JMenuItem ccal=new JMenuItem(backref.langStrings[690]);
			ccal.setActionCommand("calOpen");
			ccal.addActionListener(this);
			if(canEditMostly==false) {
				ccal.setEnabled(false);
			}
			daysEditMenu.add(ccal);

			// cancella giorno
			JMenuItem delDay=new JMenuItem(backref.langStrings[691]);
			delDay.setActionCommand("delDay");
			delDay.addActionListener(this);
			if(canEditMostly==false) {
				delDay.setEnabled(false);
			}
			daysEditMenu.add(delDay);


			// menu giornate
			for(int i=0;i<=giornateNr;i++) {
				if(giornate[i]!=null) {
					JMenuItem temp=new JMenuItem(giornate[i].desc);
					temp.setActionCommand("GIO-"+i);
					temp.addActionListener(this);
					daysMenu.add(temp);
				}
			}

			mb.add(fileMenu);
			mb.add(eventMenu);
			mb.add(daysEditMenu);
			mb.add(winMenu);

			mb.add(daysMenu);
			setJMenuBar(mb);

			setSize(screenSize.width,screenSize.height);

			//////////////////////////////
			// JDialog newDayJDialog
			// (creazione nuovo giorno)
			/////////////////////////////
			newDayJDialog=new JDialog(mF,backref.langStrings[692],true);
			newDayJDialog.getContentPane().setLayout(new GridLayout(0,1));
			newDayJDialog.setBounds(screenSize.width/2-100,screenSize.height/2-70,200,140);
			newDayJDialog.setBackground(blu_scuro);
			newDayJDialog.getContentPane().setBackground(blu_scuro);
			newDayJDialog.setForeground(Color.black);
			// nome
			JPanel temppan=new JPanel();
			temppan.setBackground(blu_scuro);
			temppan.setLayout(new GridLayout(1,0,0,0));
			JLabel nameLabel=new JLabel(backref.langStrings[693]);
			nameLabel.setForeground(Color.black);
			temppan.add(nameLabel);
			temppan.add(newDayName);
			newDayName.setForeground(Color.black);
			newDayJDialog.getContentPane().add(temppan);
			// colore nuovo giorno
			newDayColor=new JComboBox();
		  	newDayColor.addItem(backref.langStrings[632]);
		  	newDayColor.addItem(backref.langStrings[633]);
		  	newDayColor.addItem(backref.langStrings[634]);
		  	newDayColor.addItem(backref.langStrings[635]);
		  	newDayColor.addItem(backref.langStrings[636]);
		  	newDayColor.addItem(backref.langStrings[637]);
		  	newDayColor.addItem(backref.langStrings[638]);
		  	newDayColor.addItem(backref.langStrings[639]);
		  	newDayColor.addItem(backref.langStrings[640]);
		  	newDayColor.addItem(backref.langStrings[641]);
		  	newDayColor.addItem(backref.langStrings[642]);
			newDayColor.setForeground(Color.black);
			JPanel ct=new JPanel();
			ct.setBackground(blu_scuro);
			ct.setLayout(new GridLayout(1,0,0,0));
			ct.add(new JLabel(backref.langStrings[694]));
			ct.add(newDayColor);
			newDayJDialog.getContentPane().add(ct);
			// fine colore

			// annuale
			JPanel cty=new JPanel();
			cty.setBackground(blu_scuro);
			cty.setLayout(new GridLayout(1,0,0,0));

			newDayYearly=new JCheckBox(backref.langStrings[763],false);

			JPanel ppty=new JPanel();
			ppty.setBackground(blu_scuro);
			cty.add(ppty);
			newDayYearly.setBackground(blu_scuro);
			cty.add(newDayYearly);
			newDayJDialog.getContentPane().add(cty);
			// pulsanti
			JPanel buttonpane=new JPanel();
			buttonpane.setBackground(blu_scuro);
			buttonpane.setLayout(new GridLayout(1,0,0,0));
          	createbutton=new JButton(backref.langStrings[570]);
          	createbutton.setForeground(Color.black);
    		createbutton.setBackground(blu_scuro);
          	createbutton.setActionCommand("newGOK");
          	createbutton.addActionListener(this);
          	buttonpane.add(createbutton);
          	JButton cancelbutton=new JButton(backref.langStrings[515]);
          	cancelbutton.setForeground(Color.black);
    		cancelbutton.setBackground(blu_scuro);
          	cancelbutton.setActionCommand("newGCANC");
          	cancelbutton.addActionListener(this);
          	buttonpane.add(cancelbutton);
			newDayJDialog.getContentPane().add(buttonpane);
			// FINE JDIALOG NUOVO GIORNO

			getContentPane().add(myDrawArea);
			addWindowListener(this);

			// Created hidden. showLeg shows it, and day changes or deletions recalculate it only
			// while it is visible.
			legendaWin=new LegendaWin(this,backref.langStrings[695],false);

		} // FINE COSTRUTTORE DISPAREA




		public void actionPerformed(ActionEvent e) {

			// The suffix after "EX-" is the event index, so "EX-7" selects myEvents[7] for the
			// operations menu.
			if(e.getActionCommand().startsWith("EX-")) {
				String sW=e.getActionCommand();
				eventOnOper=Integer.parseInt(sW.substring(3));
				opermenu.show(this,currx,curry);
			} else if(e.getActionCommand().startsWith("GIO-")) {
				// First stores the working list as a fresh copy in the current day, then loads the
				// target day's events by reference. Later drags edit those Event objects directly
				// until the next copy. Sending GIO- with the current index is used as a
				// save-and-refresh.
				String sW=e.getActionCommand();
				int dayIndex=Integer.parseInt(sW.substring(4));

				// salva la giornata corrente
				giornate[giornateCurrent]=new Giornata(giornate[giornateCurrent].desc,myEvents,myEventsNr,encodeColor(giornate[giornateCurrent].myColor),giornate[giornateCurrent].isYearly);

				giornateCurrent=dayIndex;

				// copia le nuove
				for(int i=0;i<MAX_EVENTS;i++) {
					myEvents[i]=giornate[giornateCurrent].myEvents[i];
				}
				myEventsNr=giornate[giornateCurrent].myEventsNr;

				myTitle=giornate[giornateCurrent].desc;
				if(myTitle==null) { myTitle=backref.langStrings[674]; }
				setTitle(backref.langStrings[675]+" "+myTitle);
				repaint();
				if(legendaWin!=null && legendaWin.isVisible()) { legendaWin.calc(); legendaWin.repaint(); }
			} else if (e.getActionCommand() == "exitAll") {
				// salva la giornata corrente
				actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"GIO-"+giornateCurrent));

				windowClosing(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));

			} else if(e.getActionCommand()=="justExit") {

				dispAreas[0].setVisible(false);

				if(legendaWin!=null) {  legendaWin.setVisible(false); legendaWin=null; }

				if(warnJDialog!=null) { warnJDialog.setVisible(false); warnJDialog=null;  }

			} else if(e.getActionCommand()=="deleteSTE") {

				// indice della classe selezionata
				int givenCombo=0;
				// Finds the class by the name selected in classesList_2. If more than one class
				// has that name, the last one wins. If none matches, index 0 is used.
				for(int i=0;i<classesnr;i++) {
					if(devClasses[i]!=null) {
						if(devClasses[i].className.equals(classesList_2.getSelectedItem())) {
							givenCombo=i;
						}
					}
				}

				boolean free=false;

				errorsTA.setForeground(Color.black);
				errorsTA.setEditable(false);
				errorsTA.setText("");

		        doc=(StyledDocument) errorsTA.getDocument();
		        style1=doc.addStyle("rosso", null);
		        style2=doc.addStyle("nero", null);
		        StyleConstants.setBold(style1,true);
		        StyleConstants.setBold(style2,true);
				StyleConstants.setForeground(style1,Color.RED);
				StyleConstants.setForeground(style2,Color.BLACK);

				suggestedExportFile=classesList_2.getSelectedItem()+"-err.txt";

				try {
			        doc.insertString(doc.getLength(),classesList_2.getSelectedItem()+" "+backref.langStrings[749]+":\n",style2);
				} catch(Exception ex) { System.err.println(ex); }

				try {

					// Posts "STE=<index>" to the usage check. A reply line starting with FREE
					// marks the class unused. Other lines longer than 3 characters are split on
					// '|', their first two fields must parse as ints, and the third is appended to
					// the report: "3|5|text" adds "text". On any error free stays false, so the
					// warning is shown.
					URL url = new URL("http://"+backref.getCodeBase().getHost()+backref.strPort+"/cgi-bin/superv_checkused.cgi");
					URLConnection conn = url.openConnection();
					conn.setDoOutput(true);
					PrintWriter writer = new PrintWriter(conn.getOutputStream());

					// scrive parametri
					writer.println("STE="+givenCombo);

					writer.close();

					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
						String line;
						while ((line = reader.readLine()) != null) {
							if(line.startsWith("FREE")) {
								free=true;
							} else {

								if(line.length()<=3) { }
								else {
									StringTokenizer tokens=new StringTokenizer(line,"|");

									Integer.parseInt(tokens.nextToken());

									Integer.parseInt(tokens.nextToken());

									String useText=tokens.nextToken();

									doc.insertString(doc.getLength(),useText+"\n",style2);
								}
							}
						}
						reader.close();
				} catch (Exception ex) {
					System.err.println(ex);
				}

				// When the class is in use, shows the report with Cancel, confirm (deleteSTEsure)
				// and Export. When it is free, the class is deleted at once.
				if(free==false) {

				warnJDialog=new JDialog(mF,backref.langStrings[512],true);
				warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridBagLayout());
				GridBagConstraints c=new GridBagConstraints();

				JScrollPane jsp=new JScrollPane(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);
				jsp.getViewport().add(errorsTA);
				c.gridy=0;
				c.gridwidth=1;
				c.gridheight=1;
				c.fill=GridBagConstraints.BOTH;
				c.anchor=GridBagConstraints.NORTH;
				c.weightx=1.0;
				c.weighty=1.0;
				warnJDialog.getContentPane().add(jsp,c);
				// spazio
				c.gridx=0;
				c.gridy=1;
				c.gridwidth=1;
				c.gridheight=1;
				c.fill=GridBagConstraints.NONE;
				c.anchor=GridBagConstraints.NORTH;
				c.weightx=1.0;
				c.weighty=0.0;
				warnJDialog.getContentPane().add(new JLabel(" ",SwingConstants.CENTER),c);
				// scritta conferma
				c.gridy=2;
				warnJDialog.getContentPane().add(new JLabel(backref.langStrings[620],SwingConstants.CENTER),c);

				c.gridy=3;
				warnJDialog.getContentPane().add(new JLabel(" ",SwingConstants.CENTER),c);
				c.gridy=4;
				JPanel pane=new JPanel();
					pane.setBackground(blu_scuro);

					JButton cancel=new JButton(backref.langStrings[515]);
					cancel.setForeground(Color.black);
					cancel.setBackground(blu_scuro);
					cancel.setActionCommand("justContWarn");
					cancel.addActionListener(this);
					pane.add(cancel);

					JButton ok=new JButton(backref.langStrings[601]);
					ok.setForeground(Color.black);
					ok.setBackground(blu_scuro);
					ok.setActionCommand("deleteSTEsure");
					ok.addActionListener(this);
					pane.add(ok);

					JButton exportb=new JButton(backref.langStrings[735]);
					exportb.setForeground(Color.black);
					exportb.setBackground(blu_scuro);
					exportb.setActionCommand("errExport");
					exportb.addActionListener(this);
					pane.add(exportb);


				warnJDialog.getContentPane().add(pane,c);
				warnJDialog.setBounds(screenSize.width/2-300,screenSize.height/2-140,600,280);
				warnJDialog.setVisible(true);

				} else { actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"deleteSTEsure")); }

			} else if(e.getActionCommand()=="deleteSTEsure") {
				if(eventJDialog!=null && eventJDialog.isVisible()) { eventJDialog.setVisible(false); }
				if(warnJDialog!=null) { warnJDialog.setVisible(false); }

				// se vuota esce
				if(classesList_2.getItemCount()<=0) { return; }


				int givenCombo=0;
				for(int i=0;i<classesnr;i++) {
					if(devClasses[i]!=null) {
						if(devClasses[i].className.equals(classesList_2.getSelectedItem())) {
							givenCombo=i;
						}
					}
				}

				// effettua delete, con gli eventi della STE in ogni giornata
				devClasses[givenCombo]=null;
				for(int i=0;i<=giornateNr;i++) {
					if(giornate[i]!=null) {
						for(int j=0;j<giornate[i].myEventsNr;j++) {
							if(giornate[i].myEvents[j]!=null && giornate[i].myEvents[j].whichClass==givenCombo) { giornate[i].myEvents[j]=null; }
						}
					}
				}

				int whichPresent=classesList_2.getSelectedIndex();
				classesList_2.removeItemAt(whichPresent);
				classesList.removeItemAt(whichPresent);

	            for(int i=0;i<areasnr;i++) {
	            	if(dispAreas[i]!=null) {
	            		// e dalle aree aperte
	            		for(int j=0;j<dispAreas[i].myEventsNr;j++) {
	            			if(dispAreas[i].myEvents[j]!=null && dispAreas[i].myEvents[j].whichClass==givenCombo) { dispAreas[i].myEvents[j]=null; }
	            		}
	            		dispAreas[i].repaint();
	            	}
	            }


				has_changed=true;
		    	backref.mainJDialog.repaint();
				backref.setChangedTitle();

			} else if(e.getActionCommand()=="errExport") {

				// The AWT FileDialog blocks until closed. getFile is null when it is cancelled,
				// and then nothing is written. The file receives the plain text of the report.
				FileDialog fd=new FileDialog(mF,backref.langStrings[735],FileDialog.SAVE);
				fd.setFile(suggestedExportFile);
				fd.show();

				String fdStr=fd.getFile(); // nome file
				String fdStrD=fd.getDirectory(); // directory

				if(fdStr!="" && fdStr!=null) {

				     try {
				     	FileWriter output = new FileWriter(fdStrD+fdStr);
				     	output.write(errorsTA.getText());
				     	output.close();

				    } catch (Exception e2) {
				    	System.err.println("Cannot write to file:"+e2);

				    	warnJDialog2=new JDialog(mF,backref.langStrings[512],true);
						warnJDialog2.getContentPane().setBackground(blu_scuro);
						warnJDialog2.setForeground(Color.black);
						warnJDialog2.getContentPane().setLayout(new GridLayout(0,1));
				    	JLabel label=new JLabel(backref.langStrings[750],SwingConstants.CENTER);
				    	label.setFont(appFont);
						warnJDialog2.getContentPane().add(label);
						JPanel pane=new JPanel();
						pane.setBackground(blu_scuro);
						JButton cancel=new JButton(backref.langStrings[604]);
						cancel.setActionCommand("clWarn2");
						cancel.addActionListener(this);
						cancel.setFont(appFont);
						pane.add(cancel);
						warnJDialog2.getContentPane().add(pane);
						warnJDialog2.setBounds(screenSize.width/2-150,screenSize.height/2-52,300,104);
						warnJDialog2.setVisible(true);

				    }

				}

			} else if(e.getActionCommand()=="justContWarn")  {

				if(warnJDialog!=null) { warnJDialog.setVisible(false); }

			} else if(e.getActionCommand()=="clWarn2")  {

				if(warnJDialog2!=null) { warnJDialog2.setVisible(false); }

			} else if(e.getActionCommand()=="GOeditSTE") {

				if(eventJDialog!=null && eventJDialog.isVisible()) { eventJDialog.setVisible(false); }

				// se vuota esce
				if(classesList_2.getItemCount()<=0) { return; }

				editingSTE=true;

				int givenCombo=0;
				for(int i=0;i<classesnr;i++) {
					if(devClasses[i]!=null) {
						if(devClasses[i].className.equals(classesList_2.getSelectedItem())) {
							givenCombo=i;
						}
					}
				}

				editingSTEwhich=givenCombo;
				actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"addSTE"));


			} else if(e.getActionCommand()=="editSTE") {

				// Places the shared classesList_2 in this dialog. A Swing component has a single
				// parent, so this takes it out of wherever it was shown before.
				if(eventJDialog!=null) { eventJDialog.setVisible(false); }

				eventJDialog=new JDialog(this,backref.langStrings[727],false);
				eventJDialog.setBackground(blu_scuro);
				eventJDialog.getContentPane().setBackground(blu_scuro);
				eventJDialog.setForeground(Color.black);
				eventJDialog.setFont(appFont);

				JPanel chpanel=new JPanel();
				chpanel.setBackground(blu_scuro);

				JLabel dp1=new JLabel("STE:");
				chpanel.add(dp1);
				chpanel.add(classesList_2);

				JButton goeditClass=new JButton(backref.langStrings[650]);
				goeditClass.setForeground(Color.black);
				goeditClass.setBackground(blu_scuro);
				goeditClass.setActionCommand("GOeditSTE");
				goeditClass.addActionListener(this);
				chpanel.add(goeditClass);

				JButton deleteClass=new JButton(backref.langStrings[548]);
				deleteClass.setForeground(Color.black);
				deleteClass.setBackground(blu_scuro);
				deleteClass.setActionCommand("deleteSTE");
				deleteClass.addActionListener(this);
				chpanel.add(deleteClass);

				JButton closeClass=new JButton(backref.langStrings[516]);
				closeClass.setForeground(Color.black);
				closeClass.setBackground(blu_scuro);
				closeClass.setActionCommand("closeSTE");
				closeClass.addActionListener(this);
				chpanel.add(closeClass);

				eventJDialog.getContentPane().add(chpanel);

				eventJDialog.setBounds (screenSize.width/2 -235,screenSize.height/2 -45,470,90);
				eventJDialog.setResizable(false);

				eventJDialog.setVisible(true);

			} else if(e.getActionCommand()=="addSTE") {

				if(eventJDialog!=null) { eventJDialog.setVisible(false); }

				eventJDialog=new JDialog(this,backref.langStrings[727],false);
				eventJDialog.setBackground(blu_scuro);
				eventJDialog.getContentPane().setBackground(blu_scuro);
				eventJDialog.setForeground(Color.black);
				eventJDialog.setFont(appFont);

				eventJDialog.getContentPane().add(new JLabel(backref.langStrings[727]+" "+backref.langStrings[730]));

				eventName=new JTextField(20);

				// se sto modificando prendi il nome
				if(editingSTE==true) { eventName.setText(devClasses[editingSTEwhich].className); }

				JPanel tpde2=new JPanel();
				tpde2.setBackground(blu_scuro);
				tpde2.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

				tpde2.add(eventName);
				eventJDialog.getContentPane().add(tpde2);

						JButton needcIL=new JButton(backref.langStrings[696]);
						needcIL.setForeground(Color.black);
						needcIL.setBackground(blu_scuro);
						needcIL.setActionCommand("checkSTE");
						needcIL.addActionListener(this);
						eventJDialog.getContentPane().add(needcIL);

						JButton closeDay=new JButton(backref.langStrings[516]);
						closeDay.setForeground(Color.black);
						closeDay.setBackground(blu_scuro);
						closeDay.setActionCommand("closeSTE");
						closeDay.addActionListener(this);
						eventJDialog.getContentPane().add(closeDay);

				eventJDialog.getContentPane().setLayout(new GridLayout(0,2,0,0));

				eventJDialog.setBounds (screenSize.width/2 -235,screenSize.height/2 -50,470,100);

				eventJDialog.setResizable(false);

				eventJDialog.setVisible(true);

			} else if(e.getActionCommand()=="checkSTE") {

				// An empty name shows a warning and returns, leaving the name dialog open. The
				// warning's button uses CANCdelDay, which just hides warnJDialog.
				if(eventName.getText().length()<1) {

				warnJDialog=new JDialog(this,backref.langStrings[512],true);
				warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
				JLabel label=new JLabel(backref.langStrings[733],SwingConstants.CENTER);
				label.setFont(appFont);
				warnJDialog.getContentPane().add(label);

				JPanel pane=new JPanel();
				pane.setBackground(blu_scuro);

				JButton cancel=new JButton(backref.langStrings[604]);
				cancel.setActionCommand("CANCdelDay");
				cancel.addActionListener(this);
				cancel.setFont(appFont);
				pane.add(cancel);

				warnJDialog.getContentPane().add(pane);
				warnJDialog.setBounds(screenSize.width/2-150,screenSize.height/2-52,300,104);

				warnJDialog.setVisible(true);

				return;

				}



				if(eventJDialog!=null && eventJDialog.isVisible()) { eventJDialog.setVisible(false); }

				// Editing replaces the class at its own index with a device-less class, so its
				// events stay attached. Both lists are updated at the position selected in
				// classesList_2.
				if(editingSTE==true && editingSTEwhich!=-1) {
					devClasses[editingSTEwhich]=new DispClass(eventName.getText(),null,0);

					int whichPresent=classesList_2.getSelectedIndex();
					classesList.removeItemAt(whichPresent);
					classesList.insertItemAt(devClasses[editingSTEwhich].className,whichPresent);

					classesList_2.removeItemAt(whichPresent);
					classesList_2.insertItemAt(devClasses[editingSTEwhich].className,whichPresent);

					backref.checkOpenNotes(devClasses[editingSTEwhich].className);

				} else {
					classesList.addItem(eventName.getText());
					classesList_2.addItem(eventName.getText());

					// A new STE class is appended at classesnr, and its name is added at the end
					// of both lists, matching the order of non-null slots.
					devClasses[classesnr++]=new DispClass(eventName.getText(),null,0);
				}

				editingWhichIndex=0;
				editingSTEwhich=-1;
				editingSTE=false;

				has_changed=true;
				backref.setChangedTitle();

		        // rinfresca
	            for(int i=0;i<areasnr;i++) { if(dispAreas[i]!=null) { dispAreas[i].repaint(); } }

	            requestFocus();

			} else if(e.getActionCommand()=="closeSTE") {
				if(eventJDialog!=null && eventJDialog.isVisible()) { eventJDialog.setVisible(false); }

			} else if (e.getActionCommand() == "calOpen") {
				// The legend of the calendar is recomputed before it is shown, so it reflects days
				// added or removed since it was last opened.
				calendario.legendaWin.recalc();
				calendario.setBounds (screenSize.width/2 -155,screenSize.height/2 -200,310,400);
				calendario.setVisible(true);

			///////// INIZIO ZONA NUOVA-EDITA-ELIMINA GIORNO ORARIO
			} else if(e.getActionCommand()=="newGiorno") {

				doingNew=true;
				newDayName.setText("");
				newDayColor.setSelectedIndex(0);
				newDayYearly.setSelected(false);

				createbutton.setText(backref.langStrings[570]);
				newDayYearly.setEnabled(true);

				newDayJDialog.setVisible(true);
			} else if(e.getActionCommand()=="modGiorno") {

				doingNew=false;
				createbutton.setText(backref.langStrings[608]);
				newDayName.setText(giornate[giornateCurrent].desc);
				newDayColor.setSelectedIndex(encodeColor(giornate[giornateCurrent].myColor));
				if(giornate[giornateCurrent].isYearly) { newDayYearly.setSelected(true); }
				else { newDayYearly.setSelected(false); }
				newDayYearly.setEnabled(false);
				newDayJDialog.setVisible(true);
			} else if(e.getActionCommand()=="newGOK") {


				if(newDayName.getText().length()<1) {

				warnJDialog=new JDialog(this,backref.langStrings[512],true);
				warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
				warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
				JLabel label=new JLabel(backref.langStrings[733],SwingConstants.CENTER);
				label.setFont(appFont);
				warnJDialog.getContentPane().add(label);

				JPanel pane=new JPanel();
				pane.setBackground(blu_scuro);

				JButton cancel=new JButton(backref.langStrings[604]);
				cancel.setActionCommand("CANCdelDay");
				cancel.addActionListener(this);
				cancel.setFont(appFont);
				pane.add(cancel);

				warnJDialog.getContentPane().add(pane);
				warnJDialog.setBounds(screenSize.width/2-150,screenSize.height/2-52,300,104);

				warnJDialog.setVisible(true);

				return;

				}


				// A new day takes index giornateNr+1 and starts as a copy of the events being
				// shown, after they are saved into the current day. Its menu position is the
				// number of live days before it: with [S, null, X] the new day has index 3 and
				// position 2.
				if(doingNew) {
					// salva il corrente
					giornate[giornateCurrent]=new Giornata(giornate[giornateCurrent].desc,myEvents,myEventsNr,encodeColor(giornate[giornateCurrent].myColor),giornate[giornateCurrent].isYearly);
					giornateNr++;
					// nuova giornata con gli eventi correnti
					giornate[giornateNr]=new Giornata(newDayName.getText(),myEvents,myEventsNr,newDayColor.getSelectedIndex(),newDayYearly.isSelected());

					calendario.legendaWin.recalc();
					calendario.legendaWin.repaint();
					// aggiunge al menu
					JMenuItem temp=new JMenuItem(newDayName.getText());
					temp.setActionCommand("GIO-"+giornateNr);
					temp.addActionListener(this);

					giornateCurrent=giornateNr;
					// cerca posizione dove mettere
					int pos=0;
					for(int i=0;i<giornateCurrent;i++) {
						if(giornate[i]!=null) { pos++; }
					}
					daysMenu.insert(temp,pos);
					myTitle=giornate[giornateCurrent].desc;
					setTitle(backref.langStrings[675]+" "+myTitle);

				} else {
				// modificando aggiorna quella che sta mostrando
					giornate[giornateCurrent].desc=newDayName.getText();
					giornate[giornateCurrent].myColor=decodeColor(newDayColor.getSelectedIndex());

					giornate[giornateCurrent].isYearly=newDayYearly.isSelected();

					myTitle=giornate[giornateCurrent].desc;
					setTitle(backref.langStrings[675]+" "+myTitle);
					// aggiusta anche nel menu
					JMenuItem temp=new JMenuItem(newDayName.getText());
					temp.setActionCommand("GIO-"+giornateCurrent);
					temp.addActionListener(this);
					int pos=0;
					for(int i=0;i<giornateCurrent;i++) {
						if(giornate[i]!=null) { pos++; }
					}
					daysMenu.remove(pos);
					daysMenu.insert(temp,pos);

					calendario.legendaWin.recalc();
					calendario.legendaWin.repaint();
				}
				newDayJDialog.setVisible(false);
	            // Every live class is passed to checkOpenNotes, since a day change can affect any
	            // of them.
	            for(int i=0;i<classesnr;i++) {
	            	if(devClasses[i]!=null) {
	            		backref.checkOpenNotes(devClasses[i].className);
	            	}
	            }

				has_changed=true;
				backref.setChangedTitle();

				requestFocus();

			} else if(e.getActionCommand()=="newGCANC") {

				newDayJDialog.setVisible(false);

			} else if(e.getActionCommand()=="delDay") {


				// The standard day (index 0) cannot be deleted. A warning with only a cancel
				// button is shown instead.
				if(giornateCurrent==0) {

		        warnJDialog=new JDialog(this,backref.langStrings[512],true);
				warnJDialog.setBackground(blu_scuro);
		        warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
		        warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
		        warnJDialog.getContentPane().add(new JLabel(backref.langStrings[697],SwingConstants.CENTER));

				JPanel pane=new JPanel();
				pane.setBackground(blu_scuro);

				JButton cancel=new JButton(backref.langStrings[515]);
				cancel.setForeground(Color.black);
				cancel.setBackground(blu_scuro);
				cancel.setActionCommand("CANCdelDay");
				cancel.addActionListener(this);
				pane.add(cancel);

				warnJDialog.getContentPane().add(pane);
				warnJDialog.setBounds(screenSize.width/2-200,screenSize.height/2-55,400,110);

				warnJDialog.setVisible(true);


				} else {
		        warnJDialog=new JDialog(this,backref.langStrings[512],true);
				warnJDialog.setBackground(blu_scuro);
		        warnJDialog.getContentPane().setBackground(blu_scuro);
				warnJDialog.setForeground(Color.black);
		        warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
		        warnJDialog.getContentPane().add(new JLabel(backref.langStrings[698]+" "+giornate[giornateCurrent].desc,SwingConstants.CENTER));
		        warnJDialog.getContentPane().add(new JLabel(backref.langStrings[699],SwingConstants.CENTER));

				JPanel pane=new JPanel();
				pane.setBackground(blu_scuro);

				JButton ok=new JButton(backref.langStrings[548]);
				ok.setForeground(Color.black);
				ok.setBackground(blu_scuro);
				ok.setActionCommand("oKdelDay");
				ok.addActionListener(this);
				pane.add(ok);

				JButton cancel=new JButton(backref.langStrings[515]);
				cancel.setForeground(Color.black);
				cancel.setBackground(blu_scuro);
				cancel.setActionCommand("CANCdelDay");
				cancel.addActionListener(this);
				pane.add(cancel);

				warnJDialog.getContentPane().add(pane);
				warnJDialog.setBounds(screenSize.width/2-200,screenSize.height/2-70,400,140);

				warnJDialog.setVisible(true);


				}

			} else if(e.getActionCommand()=="oKdelDay") {

				warnJDialog.setVisible(false);

				// i giorni del calendario che usavano questa giornata tornano alla giornata 0
				for(int i=0;i<7;i++) {
					if(calendario.periodics[i].dayRef ==giornateCurrent) { calendario.periodics[i].dayRef =0; }
				}

				if(!calendario.nonperiodics.isEmpty()) {

					Enumeration<String> unsort=calendario.nonperiodics.keys();
					while(unsort.hasMoreElements()) {
						String elem=unsort.nextElement();
						CalDay calday=calendario.nonperiodics.get(elem);

						if(calday.dayRef==giornateCurrent) { calendario.nonperiodics.remove(elem); }
					}
				}

				giornate[giornateCurrent]=null;

				calendario.init_month();

				calendario.legendaWin.recalc();

				if(calendario.isVisible()) {
					calendario.legendaWin.repaint();
					calendario.repaint();
				}
				// cancella dal menu
				int pos=0;
				for(int i=0;i<giornateCurrent;i++) {
					if(giornate[i]!=null) { pos++; }
				}
				daysMenu.remove(pos);

				// Switches to the standard day by reference. The working events of the deleted day
				// are dropped without being saved.
				giornateCurrent=0;

				// copia le nuove
				for(int i=0;i<MAX_EVENTS;i++) {
					myEvents[i]=giornate[giornateCurrent].myEvents[i];
				}
				myEventsNr=giornate[giornateCurrent].myEventsNr;
				myTitle=giornate[giornateCurrent].desc;
				setTitle(backref.langStrings[675]+" "+myTitle);
				repaint();
				if(legendaWin!=null)
				{
					legendaWin.calc();
					legendaWin.repaint();
				}

	            for(int i=0;i<classesnr;i++) {
	            	if(devClasses[i]!=null) {
	            		backref.checkOpenNotes(devClasses[i].className);
	            	}
	            }

				has_changed=true;
				backref.setChangedTitle();

				requestFocus();

			} else if(e.getActionCommand()=="CANCdelDay") {
				warnJDialog.setVisible(false);
			//////////////////////// FINE ZONA NUOVO-EDITA-ELIMINA GIORNO ORARIO
			} else if (e.getActionCommand()=="editClass")  {
				classesListWin.setVisible(true);
			} else if (e.getActionCommand()=="addEvent")  {

				// Builds a new dialog each time and moves the shared classesList into it. The four
				// time fields get this area as document listener, so typed values are
				// range-checked as they are entered.
				eventType=0; // comando

				int realwhichSel=0;

				if(eventJDialog!=null) { eventJDialog.setVisible(false); }
				eventJDialog=new JDialog(this,backref.langStrings[727],false);
				eventJDialog.setBackground(blu_scuro);
				eventJDialog.getContentPane().setBackground(blu_scuro);
				eventJDialog.setForeground(Color.black);
				eventJDialog.setFont(appFont);

				eventJDialog.getContentPane().add(new JLabel(backref.langStrings[727]+":"));

				eventName=new JTextField(20);

				JPanel tpde2=new JPanel();
				tpde2.setBackground(blu_scuro);
				tpde2.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

				tpde2.add(classesList);
				eventJDialog.getContentPane().add(tpde2);


				eventHour=new JTextField(2);	eventHour.setForeground(Color.black);
				eventHour.getDocument().addDocumentListener(this);

				eventMin=new JTextField(2);
				eventMin.getDocument().addDocumentListener(this);
				// ora inizio
				eventJDialog.getContentPane().add(new JLabel(backref.langStrings[701]));
				JPanel tpde=new JPanel();
				tpde.setBackground(blu_scuro);
				tpde.add(eventHour);
				tpde.add(eventMin);
				tpde.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

				eventJDialog.getContentPane().add(tpde);

				eventHour_end=new JTextField(2);
				eventHour_end.setForeground(Color.black);
				eventHour_end.getDocument().addDocumentListener(this);
				eventMin_end=new JTextField(2);
				eventMin_end.getDocument().addDocumentListener(this);
				// ora fine
				eventJDialog.getContentPane().add(new JLabel(backref.langStrings[702]));
				JPanel tpde2b=new JPanel();
				tpde2b.setBackground(blu_scuro);
				tpde2b.add(eventHour_end);
				tpde2b.add(eventMin_end);
				tpde2b.setLayout(new FlowLayout(FlowLayout.LEFT,0,0));

				eventJDialog.getContentPane().add(tpde2b);

				// solo da giornata standard
				if(giornateCurrent==0) {

				if(modifyEvent) {
					eventAllDay=new JCheckBox(backref.langStrings[742],false);
				} else {
					eventAllDay=new JCheckBox(backref.langStrings[743],false);
				}
				eventAllDay.setForeground(Color.black);
				eventAllDay.setBackground(blu_scuro);

				eventAllDay.setSelected(false);

				JPanel ccx=new JPanel();
				ccx.setBackground(blu_scuro);
				eventJDialog.getContentPane().add(ccx);

				JPanel ccc=new JPanel();
				ccc.setBackground(blu_scuro);
				ccc.add(eventAllDay);
				eventJDialog.getContentPane().add(ccc);

				}

				JButton needc=new JButton(backref.langStrings[696]);
				needc.setForeground(Color.black);
				needc.setBackground(blu_scuro);
				needc.setActionCommand("checkEvent");
				needc.addActionListener(this);
				eventJDialog.getContentPane().add(needc);

				JButton closeDay=new JButton(backref.langStrings[516]);
				closeDay.setForeground(Color.black);
				closeDay.setBackground(blu_scuro);
				closeDay.setActionCommand("closeEvent");
				closeDay.addActionListener(this);
				eventJDialog.getContentPane().add(closeDay);

			eventJDialog.getContentPane().setLayout(new GridLayout(0,2,0,0));

			if(giornateCurrent==0) {
				eventJDialog.setBounds (screenSize.width/2 -235,screenSize.height/2 -99,470,198);
			} else {
				eventJDialog.setBounds (screenSize.width/2 -235,screenSize.height/2 -82,470,164);
			}

			eventJDialog.setResizable(false);


			if(addAlsoEvent==true) {

				realwhichSel=editingWhichIndex+1;
				addAlsoEvent=false;
			}


			// seleziona classe giusta
			if(modifyEvent) {
				// prima cerca posizione nella lista
				int pos=0;

				// Turns the event's class index into a list position by counting live classes
				// before it. For whichClass 3 with devClasses[1] null, the position is 2.
				for(int i=0;i<myEvents[eventOnOper].whichClass && i<classesnr;i++) {
					if(devClasses[i]!=null) {
						pos++;
					}
				}
				classesList.setSelectedIndex(pos);

				eventMin.setText(String.valueOf(myEvents[eventOnOper].minStart));
				eventHour.setText(String.valueOf(myEvents[eventOnOper].hourStart));

				// Times are shown with two digits, so 7 becomes "07".
				if(eventMin.getText().length()<2) { eventMin.setText("0"+eventMin.getText()); }
				if(eventHour.getText().length()<2) { eventHour.setText("0"+eventHour.getText()); }

				// 36 = senza ora di fine
				if(myEvents[eventOnOper].hourEnd==36) {
					eventMin_end.setText("");
					eventHour_end.setText("");
				} else {
					eventMin_end.setText(String.valueOf(myEvents[eventOnOper].minEnd));
					eventHour_end.setText(String.valueOf(myEvents[eventOnOper].hourEnd));
					if(eventMin_end.getText().length()<2) { eventMin_end.setText("0"+eventMin_end.getText()); }
					if(eventHour_end.getText().length()<2) { eventHour_end.setText("0"+eventHour_end.getText()); }
				}


				eventName.setText(devClasses[myEvents[eventOnOper].whichClass].className);

			}
			eventJDialog.setVisible(true);

			} else if (e.getActionCommand()=="checkEvent") {

				actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"okEvent"));



			} else if (e.getActionCommand()=="backEvent") {

				warnJDialog.setVisible(false);



			} else if (e.getActionCommand()=="okEvent") {

				if(warnJDialog!=null) { warnJDialog.setVisible(false);  }

				// The start hour and minute must both parse and be in range, or the error dialog
				// is shown and nothing is stored.
				boolean timeOk=true; // ora di inizio valida

				try {
					int hour=Integer.parseInt(eventHour.getText());
					int min=Integer.parseInt(eventMin.getText());

					if(hour<0 || hour>23) { timeOk=false; }
					if(min<0 || min>59) { timeOk=false; }
				} catch (Exception ex) { timeOk=false; }

				// ora di fine non valida: evento senza fine (36)
				try {
					// If the end time does not parse, both end fields are set to "36", the no-end
					// marker. The parsing below then stores 36 as both hourEnd and minEnd.
					Integer.parseInt(eventHour_end.getText());
					Integer.parseInt(eventMin_end.getText());
				} catch (Exception ex) {

					eventHour_end.setText("36");
					eventMin_end.setText("36");
				}

				if(timeOk==false) {
					eventHour_end.setText("");
					eventMin_end.setText("");

					errWindow.setVisible(true);

					return;
				}


				int whichClass=0;

				// The class is matched by the selected name, and the last match wins. It defaults
				// to index 0.
				for(int i=0;i<classesnr;i++) {
					if(devClasses[i]!=null) {
						if(devClasses[i].className.equals(classesList.getSelectedItem()))
						{
							whichClass=i;
						}
					}
				}

				// evento da applicare a tutte le giornate
				if(giornateCurrent==0 && eventAllDay.isSelected()) {
					if(modifyEvent) {
						for(int i=1;i<=giornateNr;i++) {
							if(giornate[i]!=null) {

								int whichOb=-1;
								// cerca l'evento uguale in quella giornata
								for(int jj=0;jj<giornate[i].myEventsNr;jj++) {
									if(giornate[i].myEvents[jj]!=null &&
									giornate[i].myEvents[jj].whichClass==myEvents[eventOnOper].whichClass
									&& giornate[i].myEvents[jj].whichCmd==myEvents[eventOnOper].whichCmd
									&& giornate[i].myEvents[jj].hourStart==myEvents[eventOnOper].hourStart
									&& giornate[i].myEvents[jj].minStart==myEvents[eventOnOper].minStart
									&& giornate[i].myEvents[jj].hourEnd==myEvents[eventOnOper].hourEnd
									&& giornate[i].myEvents[jj].minEnd==myEvents[eventOnOper].minEnd
									&& giornate[i].myEvents[jj].whichShape==myEvents[eventOnOper].whichShape
									&& giornate[i].myEvents[jj].whichColor==myEvents[eventOnOper].whichColor)
									{
										whichOb=jj;
									}
								}
								if(whichOb!=-1) {
									// Events made here always have command 0, shape 2 (triangle)
									// and colour 5. DrawArea colours triangles by whether they
									// have an end, not by whichColor.
									giornate[i].myEvents[whichOb]=new Event(0, whichClass, 0, Integer.parseInt(eventHour.getText()), Integer.parseInt(eventMin.getText())
												, 2, 5,null, null, null, null, "",Integer.parseInt(eventHour_end.getText()),Integer.parseInt(eventMin_end.getText()));
								}
							}
						}
					} else {
						// altrimenti crealo nuovo in ogni giornata
						for(int i=1;i<=giornateNr;i++) {
							if(giornate[i]!=null) {
									giornate[i].myEvents[giornate[i].myEventsNr]=new Event(0, whichClass, 0, Integer.parseInt(eventHour.getText()), Integer.parseInt(eventMin.getText()), 2, 5, null, null, null, null, "",Integer.parseInt(eventHour_end.getText()),Integer.parseInt(eventMin_end.getText()));
									giornate[i].myEventsNr++;
							}
						}
					}
				}

				if(modifyEvent) {
					myEvents[eventOnOper]=new Event(0, whichClass, 0, Integer.parseInt(eventHour.getText()), Integer.parseInt(eventMin.getText()), 2, 5, null, null, null, null, "",Integer.parseInt(eventHour_end.getText()),Integer.parseInt(eventMin_end.getText()));
				} else {
					myEvents[myEventsNr]=new Event(0, whichClass, 0, Integer.parseInt(eventHour.getText()), Integer.parseInt(eventMin.getText()), 2, 5, null, null, null, null, "",Integer.parseInt(eventHour_end.getText()),Integer.parseInt(eventMin_end.getText()));
					myEventsNr++;
				}

				// Empties the end fields again when they only hold the no-end marker, so the
				// dialog shows blank fields.
				if(eventHour_end.getText().equals("36")) {
					eventMin_end.setText("");
					eventHour_end.setText("");
				}

				if(modifyEvent) {
					eventJDialog.setVisible(false); }

				// rinfresca
				actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"GIO-"+giornateCurrent));

				repaint();

				modifyEvent=false;

				has_changed=true;
				backref.setChangedTitle();
				try {
	            	backref.checkOpenNotes(devClasses[whichClass].className);
	        	} catch (Exception ex) {
	        		System.err.println(ex);
	        	}

				requestFocus();

			} else if (e.getActionCommand()=="closeEvent") {
				modifyEvent=false;
				eventJDialog.setVisible(false);
			} else if(e.getActionCommand()=="showLeg") {
				if(legendaWin!=null) { legendaWin.setVisible(false); }
				legendaWin.addWindowListener(this);
				legendaWin.setResizable(false);
				legendaWin.calc();
				legendaWin.repaint();
				legendaWin.setVisible(true);
			} else if(e.getActionCommand()=="editEvent") {
				if(eventOnOper==-1 || myEvents[eventOnOper]==null) { } else {
				modifyEvent=true;
				// lancia addevent normale
				actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"addEvent"));
				}
			} else if(e.getActionCommand()=="delEventCheck") {

				// On the standard day the user chooses between deleting from every day
				// (delEventAll) and only this day. The second button sends delEvent, so dismissing
				// the dialog with it still deletes the event here.
				if(giornateCurrent==0) {
						warnJDialog=new JDialog(this,backref.langStrings[512],true);
						warnJDialog.setBackground(blu_scuro);
						warnJDialog.setForeground(Color.black);
						warnJDialog.getContentPane().setLayout(new GridLayout(0,1));
						warnJDialog.getContentPane().add(new JLabel(backref.langStrings[703],SwingConstants.CENTER));
						JPanel pane=new JPanel();
							JButton ok=new JButton(backref.langStrings[548]);
							ok.setForeground(Color.black);
							ok.setBackground(blu_scuro);
							ok.setActionCommand("delEventAll");
							ok.addActionListener(this);
							pane.add(ok);
							JButton cancel=new JButton(backref.langStrings[515]);
							cancel.setForeground(Color.black);
							cancel.setBackground(blu_scuro);
							cancel.setActionCommand("delEvent");
							cancel.addActionListener(this);
							pane.add(cancel);
						warnJDialog.getContentPane().add(pane);
						warnJDialog.setBounds(screenSize.width/2-200,screenSize.height/2-55,400,110);
						warnJDialog.setVisible(true);
				} else {
					actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"delEvent"));
				}


			} else if (e.getActionCommand()=="delEventAll") {

					// cancella l'evento uguale da tutte le giornate
					for(int i=1;i<=giornateNr;i++) {
						backref.checkOpenNotes(devClasses[myEvents[eventOnOper].whichClass].className);
						if(giornate[i]!=null) {
							int whichOb=-1;

							for(int jj=0;jj<giornate[i].myEventsNr;jj++) {
								if(giornate[i].myEvents[jj]!=null &&
								giornate[i].myEvents[jj].whichClass==myEvents[eventOnOper].whichClass
								&& giornate[i].myEvents[jj].whichCmd==myEvents[eventOnOper].whichCmd
								&& giornate[i].myEvents[jj].hourStart==myEvents[eventOnOper].hourStart
								&& giornate[i].myEvents[jj].minStart==myEvents[eventOnOper].minStart
								&& giornate[i].myEvents[jj].whichShape==myEvents[eventOnOper].whichShape
								&& giornate[i].myEvents[jj].whichColor==myEvents[eventOnOper].whichColor)
								{
									whichOb=jj;
								}
							}
							if(whichOb!=-1) {
								giornate[i].myEvents[whichOb]=null;
								has_changed=true;
								backref.setChangedTitle();
							}
						} // fine controllo esistenza giornata
					} // fine loop giornate
					requestFocus();
					actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"delEvent"));
			} else if (e.getActionCommand()=="delEvent") {
				if(warnJDialog!=null) { warnJDialog.setVisible(false); }
				// Clears the slot and stores the list through GIO-. eventOnOper keeps its value,
				// so a second delete of the same index only clears an already null slot.
				if(eventOnOper!=-1) {
					backref.checkOpenNotes(devClasses[myEvents[eventOnOper].whichClass].className);
					myEvents[eventOnOper]=null;
					actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"GIO-"+giornateCurrent));
					repaint();
					has_changed=true;
					backref.setChangedTitle();
				}
				requestFocus();
			}

		} // fine actionPerformed

		public void itemStateChanged(ItemEvent e) {

			// Entry 0 of eventClass is a blank placeholder, so the list position is reduced by one
			// before it is mapped to a class index.
			if(e.getItemSelectable()==eventClass)
			{

				// converte indice nella lista in indice della classe (la voce 0 e` vuota)
				int checknow=eventClass.getSelectedIndex();
				int whichPresent=0;
				int realwhichPresent=0;
				for(int k=0;(whichPresent<=(checknow-1)) && k<classesnr;k++) {
					realwhichPresent++;
					if(devClasses[k]!=null) {
						whichPresent++;
					}
				}
				realwhichPresent--;


				// For command events the command list is rebuilt. It offers only commands that
				// every device of the class supports, each command id once. A blank selection
				// shows a placeholder.
				if(eventType==0) {
					eventCmd.removeAllItems();

					total_cmd=0;

					if(checknow==0) {
						eventCmd.addItem("      ---      ");
						return;
					} else {
						for(int i=0;i<devClasses[realwhichPresent].dispNr;i++) {
							// loop su tutti comandi disponibili
							for(int j=0;j<devData[devClasses[realwhichPresent].dispositivi[i]].cmds_nr;j++) {

								// se non e` presente lo aggiungo
								boolean alreadyPre=false;
								for(int z=0;z<total_cmd;z++) {

									// Skips a command whose id is already listed, so a command
									// offered by several devices appears once.
									if(cboxes_id[z]==allCommands[devData[devClasses[realwhichPresent].dispositivi[i]].commands[j]].id) {
										alreadyPre=true;
									}

								}

								if(!alreadyPre) {
									boolean inAll=true;
									// il comando deve essere presente in tutti i dispositivi della classe
									for(int jjj=0;jjj<devClasses[realwhichPresent].dispNr;jjj++) {
										boolean hasIt=false;
										for(int zz=0;zz<devData[devClasses[realwhichPresent].dispositivi[jjj]].cmds_nr;zz++) {

											if(allCommands[devData[devClasses[realwhichPresent].dispositivi[jjj]].commands[zz]].id
											==
											allCommands[devData[devClasses[realwhichPresent].dispositivi[i]].commands[j]].id
											) { hasIt=true; }

										}
										if(!hasIt) {
											inAll=false;
										}
									}

									// aggiungi come valido
									if(inAll) {
										eventCmd.addItem(allCommands[devData[devClasses[realwhichPresent].dispositivi[i]].commands[j]].desc);
										cboxes_id[total_cmd]=devData[devClasses[realwhichPresent].dispositivi[i]].commands[j];

										int whichPresentMod=0;

										// When editing, preselects the event's own command, but
										// only if the class chosen is still the event's class.
										if(modifyEvent)
										{
											for(int k=0;k<myEvents[eventOnOper].whichClass && k<classesnr;k++) {
												if(devClasses[k]!=null) {
													whichPresentMod++;
												}
											}

											// seleziona il comando dell'evento in modifica
											if(whichPresentMod==(eventClass.getSelectedIndex()-1) &&
											cboxes_id[total_cmd]==myEvents[eventOnOper].whichCmd)
											{
												eventCmd.setSelectedIndex(total_cmd);
											}

										}

										total_cmd++;
									}

								}

							}
						}

					}

				} else if (eventType==1 && eventJDialog!=null) { // evento di stampa

					// For printing events, a class change reopens the printing-event dialog
					// instead of filling a command list.
					eventJDialog.setVisible(false);
					actionPerformed(new ActionEvent(this,ActionEvent.ACTION_PERFORMED,"addPrintingEvent"));
				}

			} else if (e.getItemSelectable()==Cbmi1 || e.getItemSelectable()==Cbmi2) {
				repaint();
			}

			if(setOld && eventType==0) {
				eventCmd.setSelectedIndex(wCmd);
				setOld=false;

			}

		} // fine eventHandling: ItemListener

		/**
		 * Hides the window that sent the event, either this area or its legend, since showLeg
		 * registers this listener on the legend as well.
		 */
		public void windowClosing (WindowEvent e) { e.getWindow().setVisible(false); }
		public void windowDeactivated (WindowEvent e) { }
		public void windowIconified (WindowEvent e) { }
		public void windowDeiconified (WindowEvent e) { }
		public void windowOpened (WindowEvent e) { }
		public void windowClosed (WindowEvent e) { }
		public void windowActivated (WindowEvent e) { }

		protected class LegendaWin extends JDialog {
			public Image buffer;
			public Graphics gg;
			public int myYSize=0;

			/**
			 * Uses the saved position only if it is set and lies inside the screen, leaving 200
			 * pixels of width. Otherwise the legend goes to the top-right corner.
			 */
			public LegendaWin(Frame aFrame, String aTitle, boolean modal) {
				super(aFrame,aTitle,modal);

				// posizione salvata non valida: usa quella standard
				if((leg_x_def==-1 && leg_y_def==-1) || leg_x_def>(screenSize.width-200) || leg_y_def>(screenSize.height)) {
					setLocation(screenSize.width-200,0);
				} else {
					setLocation(leg_x_def, leg_y_def);
				}
			} // fine costruttore

			// ricalcola l'altezza in base ai comandi distinti mostrati
			public void calc() {

				int counter=0;
				boolean wasVisible=isVisible();

				for(int i=0;i<myEventsNr;i++) {
					boolean alreadyon=false;
					if(myEvents[i]!=null) {
						if(myEvents[i].eventType==0) {
						// controlla se gia` gestito
						for(int ch=0;ch<i;ch++) {
							if(myEvents[ch]!=null) {
								if(myEvents[i].whichCmd==myEvents[ch].whichCmd
								&& myEvents[i].whichShape==myEvents[ch].whichShape
								&& myEvents[i].whichColor==myEvents[ch].whichColor
								) {
									alreadyon=true;
								}
							}
						} // loop

						if(alreadyon==false) {
						counter++;
						}
					} // cmd
				}

				} // loop eventi
			if(myYSize!=(37+(counter*14))) {
				myYSize=37+(counter*14);
				setVisible(false);
				setSize(200,myYSize);
				if(wasVisible) { setVisible(true); }
			}
			}

			public void paint(Graphics g) {
				update(g);
			}

			/**
			 * The off-screen buffer is made on first paint with room for myYSize+200 pixels and is
			 * never rebuilt. Rows use the same rules as calc, with text baselines at 41, 55, 69,
			 * and so on, and each icon at x 10 to 20, ending 10 pixels above the baseline.
			 */
			public void update(Graphics g) {
				if(gg==null)
				{
					buffer=createImage(200,myYSize+200);
					gg=buffer.getGraphics();
				}

				int counter=0;

				gg.setColor(Color.white);
				gg.fillRect(0,0,getSize().width,getSize().height);
				for(int i=0;i<myEventsNr;i++) {
					boolean alreadyon=false;
					int currline=41+counter*14;

					if(myEvents[i]!=null && myEvents[i].eventType==0) {
						// controlla se gia` gestito
						for(int ch=0;ch<i;ch++) {
							if(myEvents[ch]!=null
							&& myEvents[i].whichCmd==myEvents[ch].whichCmd
							&& myEvents[i].whichShape==myEvents[ch].whichShape
							&& myEvents[i].whichColor==myEvents[ch].whichColor
							) {
								alreadyon=true;
							}
						}

						if(alreadyon==false) {
							gg.setColor(Color.black);
							gg.drawString(allCommands[myEvents[i].whichCmd].desc,25,currline);

							gg.setColor(decodeColor(myEvents[i].whichColor));
							currline-=10;

							if(myEvents[i].whichShape==0)
							{
								gg.fillOval(10,currline,10,10);
								gg.setColor(Color.black);
								gg.drawOval(10,currline,10,10);
							}	else if(myEvents[i].whichShape==1)
							{
								gg.fillRect(10,currline,10,10);
								gg.setColor(Color.black);
								gg.drawRect(10,currline,10,10);
							}	else if(myEvents[i].whichShape==2) {

								int drawpolyx[]=new int[3];
								int drawpolyy[]=new int[3];

								drawpolyx[2]=15;
								drawpolyx[0]=drawpolyx[2]-5;
								drawpolyx[1]=drawpolyx[2]+5;
								drawpolyy[2]=currline;
								drawpolyy[0]=drawpolyy[1]=drawpolyy[2]+10;
								gg.fillPolygon(drawpolyx,drawpolyy,3);
								gg.setColor(Color.black);
								gg.drawPolygon(drawpolyx,drawpolyy,3);

							} else if(myEvents[i].whichShape==3) {

								gg.fillRect(15,currline,2,10);
								gg.setColor(Color.black);
								gg.drawRect(15,currline,2,10);

							} else if(myEvents[i].whichShape==4) {

								int drawpolyx[]=new int[4];
								int drawpolyy[]=new int[4];

								drawpolyx[0]=15;
								drawpolyx[2]=15;
								drawpolyx[3]=drawpolyx[2]-5;
								drawpolyx[1]=drawpolyx[2]+5;
								drawpolyy[0]=currline;
								drawpolyy[2]=drawpolyy[0]+10;

								drawpolyy[1]=drawpolyy[3]=drawpolyy[0]+5;

								gg.fillPolygon(drawpolyx,drawpolyy,4);
								gg.setColor(Color.black);
								gg.drawPolygon(drawpolyx,drawpolyy,4);
							} // fine if shape
							counter++;
						} // fine alreadyon
					} // fine (eventType==0)
				}
				g.drawImage(buffer,0,0,this);
			}

		} // fine classe LegendaWin

	public class DrawArea extends JPanel implements MouseListener,MouseMotionListener
	{
		public Image buffer;
		public Graphics gg;
		/**
		 * Margins of the plot. A time maps to x = X_disp + (width-2*X_disp)*(hour+min/60)/24. With
		 * width 1000, 06:30 gives 940*6.5/24+30 = 284.6, rounded to 285. mouseDragged inverts the
		 * same formula.
		 */
		private int X_disp=30;
		private int Y_disp=70;

		public DrawArea()
		{
			addMouseListener(this);
			addMouseMotionListener(this);
		}

	    public void mouseEntered(MouseEvent e) { }
	    public void mouseExited(MouseEvent e) { }


	    public void mousePressed(MouseEvent e) {

	    	eventDragging=true;

	    }
		/**
		 * Restores the plain title, which a drag replaced with the time being set.
		 */
		public void mouseReleased(MouseEvent e) {

			eventDragging=false;

			setTitle(backref.langStrings[675]+" "+myTitle);


	    }
	    public void mouseDragged(MouseEvent e) {

	    	// trascinamento dell'inizio o della fine di un evento
	    	if(infomenuWhich!=-1 && eventDragging==true && canEditEvents==true) {

	    		Dimension dim=getSize();

	    		if(e.getX()>=X_disp && e.getX()<=dim.width-(X_disp) ) {

	    		// Converts x back into a time. With width 1000 and x 520: (520-30)/940 = 0.5213,
	    		// hour 12, remainder 0.0213*24*60 = 30, so 12:30. Only x at the right edge gives
	    		// hour 24, which is clamped to 23:59.
	    		double fraction=(double)(e.getX()-X_disp)/(dim.width-(2*X_disp));
	    		String titleForReal="";

	    		if(isStart) {
					myEvents[infomenuWhich].hourStart=(int)(fraction* 24.0);
					if(myEvents[infomenuWhich].hourStart==24) { myEvents[infomenuWhich].hourStart=23; myEvents[infomenuWhich].minStart=59; }
					else {
						double rest=fraction-myEvents[infomenuWhich].hourStart/24.0;
						myEvents[infomenuWhich].minStart=(int)((rest*24.0) *60.0);
					}
					// mostra orario nel titolo
					titleForReal=backref.langStrings[675]+" "+myTitle+"          "+backref.langStrings[676]+" ";
					if(myEvents[infomenuWhich].hourStart<10) { titleForReal+="0"; }
	    			titleForReal+=myEvents[infomenuWhich].hourStart+":";
					if(myEvents[infomenuWhich].minStart<10) { titleForReal+="0"; }
	    			titleForReal+=myEvents[infomenuWhich].minStart;
	    		} else {
					myEvents[infomenuWhich].hourEnd=(int)(fraction* 24.0);
					if(myEvents[infomenuWhich].hourEnd==24) { myEvents[infomenuWhich].hourEnd=23; myEvents[infomenuWhich].minEnd=59; }
					else {
						double rest=fraction-myEvents[infomenuWhich].hourEnd/24.0;
						myEvents[infomenuWhich].minEnd=(int)((rest*24.0) *60.0);
					}
					titleForReal=backref.langStrings[675]+" "+myTitle+"          "+backref.langStrings[676]+" ";
					if(myEvents[infomenuWhich].hourEnd<10) { titleForReal+="0"; }
	    			titleForReal+=myEvents[infomenuWhich].hourEnd+":";
					if(myEvents[infomenuWhich].minEnd<10) { titleForReal+="0"; }
	    			titleForReal+=myEvents[infomenuWhich].minEnd;
	    		}

				setTitle(titleForReal);

				has_changed=true;
				backref.setChangedTitle();

				backref.checkOpenNotes(devClasses[myEvents[infomenuWhich].whichClass].className);

				repaint();
				requestFocus();

	    		}


	    	}
	    	// trascinamento della linea di una classe
	    	if(classWhich!=-1 && eventDragging==true && canEditMostly==true) {
	    		// Inverse of the line formula, using integer division. With height 770 and y 420,
	    		// 20*280/560 = 10. The line moves only when no class index below classesnr already
	    		// holds that slot.
	    		int slot=MAX_YYY*(e.getY()-2*Y_disp)/(getSize().height-3*Y_disp);
	    		if(cl_ypos [classWhich]!=slot) {
	    			// controlla se posizione gia` occupata
	    			boolean isInUse=false;
	    			for(int i=0;i<classesnr;i++) {
	    				if(cl_ypos[i]==slot) {
	    					isInUse=true;
	    				}
	    			}
	    			if(isInUse==false) {
	    				cl_ypos [classWhich]=slot;
	    				has_changed=true;
						backref.setChangedTitle();
	    				repaint();
	    			}
	    		}
	    	}
	    }

		public void mouseMoved(MouseEvent e) {

			Dimension dim=getSize();
			int fX=e.getX();
			int fY=e.getY();

			boolean alreadyloc=false;

			// The hit list is rebuilt on every move, so it only holds points under the current
			// position.
			infomenupnt=0;

			// loop fra gli eventi per vedere dove siamo
			for(int i=0;i<myEventsNr;i++)
			{
				if(myEvents[i]==null) { }
				else
				{

					// calcola posizione punto su schermo
					int ydef=cl_ypos[myEvents[i].whichClass];

					// punto di inizio
					int pointX=(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp);
					int pointY=(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp;


					// A 10×10 pixel box around the point counts as a hit. Every hit is recorded in
					// infomenuArray, and infomenuWhich and isStart follow the point hit. The start
					// point is tested before the end point, so when both are hit, isStart ends up
					// false.
					if((fX>pointX-5) && (fX<pointX+5) && (fY>pointY-5) && (fY<pointY+5)) {
						isStart=true;
						classWhich=-1;
						infomenuWhich=i;
						alreadyloc=true;

						infomenuArray_isStart[infomenupnt]=true;
						infomenuArray[infomenupnt++]=i;
					}

					// punto di fine
					pointX=(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourEnd+myEvents[i].minEnd/60.0)/24.0+X_disp);
					pointY=(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp;


					if((fX>pointX-5) && (fX<pointX+5) && (fY>pointY-5) && (fY<pointY+5)) {
						isStart=false;
						classWhich=-1;
						infomenuWhich=i;
						alreadyloc=true;

						infomenuArray_isStart[infomenupnt]=false;
						infomenuArray[infomenupnt++]=i;
					}


				}
			} // fine for

			// A class line is searched for only when the mouse is on no event point, so event
			// points win over lines. A line found clears infomenuWhich, so only the line is
			// dragged.
			if(alreadyloc) { }
			else
			{
				// controlla anche sulle linee delle classi
				int ydef=0;
				for(int ii=0;ii<classesnr;ii++)
				{

					if(devClasses[ii]!=null)
					{
						ydef=(dim.height-3*Y_disp)*cl_ypos[ii]/MAX_YYY+2*Y_disp;

						if(fY>ydef-5 && fY<ydef+5)
						{
							classWhich=ii;
							infomenuWhich=-1;
							return;
						}
					}
				} // fine loop for

				infomenuWhich=-1;
				classWhich=-1;

			}

	    } // fine mouse moved

		/**
		 * Builds the info popup with one entry per distinct event hit, labelled "HH:MM - HH:MM -
		 * class". The end part is left out when hourEnd is 36 or more. Each entry sends "EX-index"
		 * to this area.
		 */
		public void mouseClicked(MouseEvent e) {

			// menu con gli eventi sotto il mouse
			if(infomenuWhich!=-1) {

				String temp="";

				infomenu.removeAll();


				for(int i=0;i<infomenupnt;i++) {

					if(myEvents[infomenuArray[i]]!=null) {

					boolean isNew=true;

					// salta eventi gia` inseriti
					for(int j=i-1;j>=0;j--) {
						if(infomenuArray[i]==infomenuArray[j]) {
							isNew=false;
						}
					}

					if(isNew==true) {

					if(myEvents[infomenuArray[i]].hourStart<10) {
						temp=
							"0"+myEvents[infomenuArray[i]].hourStart+":";
					} else {
						temp=
							myEvents[infomenuArray[i]].hourStart+":";
					}

					if(myEvents[infomenuArray[i]].minStart<10) {
						temp+=
							"0"+myEvents[infomenuArray[i]].minStart;
					} else {
						temp+=
							myEvents[infomenuArray[i]].minStart;
					}

					// 36 = senza ora di fine
					if(myEvents[infomenuArray[i]].hourEnd<36) {
						temp+=" - ";

						if(myEvents[infomenuArray[i]].hourEnd<10) {
							temp+=
								"0"+myEvents[infomenuArray[i]].hourEnd+":";
						} else {
							temp+=
								myEvents[infomenuArray[i]].hourEnd+":";
						}

						if(myEvents[infomenuArray[i]].minEnd<10) {
							temp+=
								"0"+myEvents[infomenuArray[i]].minEnd;
						} else {
							temp+=
								myEvents[infomenuArray[i]].minEnd;
						}
					}

					temp+=" - ";

					temp+=devClasses[myEvents[infomenuArray[i]].whichClass].className;

					JMenuItem item=new JMenuItem(temp);
					item.setActionCommand("EX-"+infomenuArray[i]);
					item.addActionListener(dispAreas[myIndex]);
					infomenu.add(item);

					}

					}
				}

	    	infomenu.show(this,e.getX()+8,e.getY()+8);

	    	currx=e.getX()+12;
			curry=e.getY()+12;

			}

	    	// Clearing the hit means the next click or drag needs a new mouse move before it finds
	    	// an event.
	    	infomenuWhich=-1;
	    	eventDragging=false;

	    }


		public void paint(Graphics g) {
			update(g);
		}

		/**
		 * The buffer is sized on first paint and never rebuilt, which fits because the area frame
		 * is not resizable. Hour ticks and labels 1:00 to 24:00 are placed at X_disp +
		 * i*(width-2*X_disp)/24.
		 */
		public void update(Graphics g) {

			if(gg==null)
			{
				buffer=createImage(getSize().width,getSize().height);
				gg=buffer.getGraphics();
			}

			Dimension dim=getSize();

			gg.setColor(Color.white);

			gg.fillRect(0,0,dim.width,dim.height);

			// assi
			gg.setColor(Color.black);

			gg.drawLine(X_disp,0,X_disp,dim.height);
			gg.drawLine(0,dim.height-Y_disp,dim.width,dim.height-Y_disp);

			// numerazione ore
			gg.setFont(axisFont);

			for(int i=1;i<=24;i++)
			{
				gg.setColor(Color.black);
				gg.drawLine(X_disp+i*(dim.width-(2*X_disp) )/24,dim.height-Y_disp-5,X_disp+i*(dim.width-(2*X_disp) )/24,dim.height-Y_disp+5);
				gg.drawString(String.valueOf( i )+":00",X_disp+i*(dim.width-(2*X_disp) )/24-10,dim.height-Y_disp+18);

				gg.setColor(Color.lightGray);
				gg.drawLine(X_disp+i*(dim.width-(2*X_disp) )/24,0,X_disp+i*(dim.width-(2*X_disp) )/24,dim.height-Y_disp-4);
			}

			gg.setFont(graphFont);

			// disegna linee classi
			int ydef=0;

			for(int ii=0;ii<classesnr;ii++)
			{

				if(devClasses[ii]!=null)
				{
					ydef=cl_ypos[ii];

					// An unplaced class takes the first slot found free, searching upward from -1,
					// and the result is stored. With no slot taken the class lands in slot 0.
					// Slots of deleted classes do not count as taken.
					if(ydef==-3636) {
						// cerca una posizione libera su y
						boolean initTest=true;
						int try_it;
						for(try_it=-1;initTest && try_it<MAX_YYY;try_it++) {

							initTest=false;
							for(int jj=0;initTest==false && jj<classesnr;jj++) {
								if(devClasses[jj]!=null) {
									if(cl_ypos[jj]==try_it) {
										initTest=true;
									}
								}
							}

							if(initTest==false) {
								try_it++;
								initTest=false;
								for(int jj=0;initTest==false && jj<classesnr;jj++) {
									if(devClasses[jj]!=null) {
										if(cl_ypos[jj]==try_it) {
											initTest=true;
										}
									}
								}
							}

						}

						cl_ypos[ii]=try_it-1;
						ydef=cl_ypos[ii];

					}

					gg.setColor(Color.blue);
					gg.drawLine(0,(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp,dim.width,(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp);
					gg.setColor(Color.black);
					gg.drawString(devClasses[ii].className,X_disp+3,(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-6);

					for(int i=0;i<myEventsNr;i++) {
						if(myEvents[i]!=null && myEvents[i].whichClass==ii) {

							// Each kind of event is drawn only while its menu filter (Cbmi1 for
							// commands, Cbmi2 for printing) is ticked.
							if(myEvents[i].eventType==0 && Cbmi1.isSelected()) { // cmd

								gg.setColor(decodeColor(myEvents[i].whichColor));

					if(myEvents[i].whichShape==0) {

					gg.fillOval(
							(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp)-5,
							(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5,
							10,10
							);
					// bordo
					gg.setColor(Color.black);
					gg.drawOval(
						(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp)-5,
						(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5,
						10,10
						);
				} else if(myEvents[i].whichShape==1) {
					gg.fillRect((int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp)-5,(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5,10,10);

					// bordo
					gg.setColor(Color.black);
					gg.drawRect((int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp)-5,(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5,10,10);
				} else if(myEvents[i].whichShape==2) {
					// triangolo
					int drawpolyx[]=new int[3];
					int drawpolyy[]=new int[3];

					drawpolyx[2]=(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp);
					drawpolyx[0]=drawpolyx[2]-5;
					drawpolyx[1]=drawpolyx[2]+5;

					drawpolyy[2]=(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5;

					drawpolyy[0]=drawpolyy[1]=drawpolyy[2]+10;

					// verde se ha anche una fine, blu altrimenti
					if(myEvents[i].hourEnd!=36) { gg.setColor(Color.green); } else { gg.setColor(Color.blue); }

					gg.fillPolygon(drawpolyx,drawpolyy,3);
					// bordo
					gg.setColor(Color.black);
					gg.drawPolygon(drawpolyx,drawpolyy,3);

					// punto di fine in rosso
					if(myEvents[i].hourEnd!=36) {
					drawpolyx[2]=(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourEnd+myEvents[i].minEnd/60.0)/24.0+X_disp);
					drawpolyx[0]=drawpolyx[2]-5;
					drawpolyx[1]=drawpolyx[2]+5;

					drawpolyy[2]=(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5;
					drawpolyy[0]=drawpolyy[1]=drawpolyy[2]+10;

					gg.setColor(Color.red);
					gg.fillPolygon(drawpolyx,drawpolyy,3);
					// bordo
					gg.setColor(Color.black);
					gg.drawPolygon(drawpolyx,drawpolyy,3);
					}

				} else if(myEvents[i].whichShape==3) {
					// linea
					gg.fillRect((int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp) -1,(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5,2,10);
					// bordo
					gg.setColor(Color.black);
					gg.drawRect((int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp) -1,(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5,2,10);
				} else if(myEvents[i].whichShape==4) {
					// rombo
					int drawpolyx[]=new int[4];
					int drawpolyy[]=new int[4];

					drawpolyx[2]=drawpolyx[0]=(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp);
					drawpolyx[3]=drawpolyx[2]-5;
					drawpolyx[1]=drawpolyx[2]+5;

					drawpolyy[0]=(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp-5;
					drawpolyy[2]=drawpolyy[0]+10;
					drawpolyy[1]=drawpolyy[3]=drawpolyy[0]+5;

					gg.fillPolygon(drawpolyx,drawpolyy,4);
					// bordo
					gg.setColor(Color.black);
					gg.drawPolygon(drawpolyx,drawpolyy,4);
				} // fine shape

							} else if(myEvents[i].eventType==1 && Cbmi2.isSelected()) { // stampa

							// The printing icon is centred on the event's start point, at its
							// natural size.
							int pointX=(int)Math.round((dim.width-2*X_disp)*(myEvents[i].hourStart+myEvents[i].minStart/60.0)/24.0+X_disp);

							int pointY=(dim.height-3*Y_disp)*ydef/MAX_YYY+2*Y_disp;

							// icona centrata sul punto
							gg.drawImage(icona_print[myEvents[i].whichColor],
									pointX - icona_print[myEvents[i].whichColor].getWidth(null)/2,
									pointY - icona_print[myEvents[i].whichColor].getHeight(null)/2
									,icona_print[myEvents[i].whichColor].getWidth(null)
									,icona_print[myEvents[i].whichColor].getHeight(null)
									,null);

							} // fine tipo evento
						} // fine not null

					}
				}

			} // fine loop classi

			g.drawImage(buffer,0,0,this);

		} // fine paint

	} // fine classe DrawArea

	} // fine classe DispArea


	////////////////////// Salvataggio

	public void saveAll(String projname)
	{

		// The project name is stored before the thread starts, so the worker reads the name of
		// this call.
		projname_glob=projname;

		// The save runs on its own thread, so the caller returns at once. has_changed is cleared
		// before the project is read, so edits made during the save stay unsaved, and set again
		// when an upload fails.
		new Thread() { public void run() {

		has_changed=false;
		String fileOutput="";
		String writeonFileEvents="";
		boolean sfatto=false;

		// scrivi date non-periodics
	    if(!calendario.nonperiodics.isEmpty()) {
	    	Enumeration<String> extractor=calendario.nonperiodics.keys();
	    	while(extractor.hasMoreElements()) {
	    		String fkey=extractor.nextElement();
	    		CalDay calday=calendario.nonperiodics.get(fkey);
	    		fileOutput+="DAY"+fkey+"="+calday.dayRef+"\n";
	    	}
	    }

		for(int i=0;i<7;i++) {
		fileOutput+="PERIOD "+i+"="+calendario.periodics[i].dayRef+"\n";
		}

		// resetta in giornate
		for(int i=0;i<=giornateNr;i++) {
			if(giornate[i]!=null) {
				for(int j=0;j<giornate[i].myEventsNr;j++) {
					if(giornate[i].myEvents[j]!=null) {
						giornate[i].myEvents[j].alreadySaved=false;
					}
				}
			}
		} // reset fine

		for(int i=0;i<classesnr;i++)
		{
			if(devClasses[i]!=null) {

				// CLASS|index|name|count|device... keeps the array index, so loadAll restores gaps
				// left by deleted classes.
				writeonFileEvents+="CLASS|"+i+"|"+devClasses[i].className+"|"+devClasses[i].dispNr;

				for(int j=0;j<devClasses[i].dispNr;j++) {
					writeonFileEvents+="|"+devClasses[i].dispositivi[j];
				}
				writeonFileEvents+="\n";

			}
		}

		// posizione legenda
		if(dispAreas[0]!=null) {
			if(dispAreas[0].legendaWin!=null) {

				Point xctx=dispAreas[0].legendaWin.getLocation();

				writeonFileEvents+="LEGPOS|"+xctx.x+"|"+xctx.y+"\n";
			}
		}

		// posizioni classi
		if(dispAreas[0]!=null) {

			// Writes the slot for every index below classesnr, deleted ones included, so the n-th
			// value belongs to class n when loadAll reads it back.
			writeonFileEvents+="CLPOS";
			for(int i=0;i<classesnr;i++) { writeonFileEvents+="|"+dispAreas[0].cl_ypos[i]; }
			writeonFileEvents+="\n";
		}

		for(int i=0;i<=giornateNr;i++)
		{
			if(giornate[i]!=null) {

				String zLine=("GIORN|"+i+"|"+giornate[i].desc+"|"+encodeColor(giornate[i].myColor)+"|");
				String memorLine="GIORN "+i+"=";
				if(giornate[i].isYearly) {
					zLine+=("1|");
				} else {
					zLine+=("0|");
				}

				writeonFileEvents+=zLine+"\n";

				for(int j=0;j<giornate[i].myEventsNr;j++)
				{
					if(giornate[i].myEvents[j]!=null)
					{
						// Fields in the order that loadAll's Event constructor call takes them:
						// class, command, start hour, start minute, shape, colour, end hour, end
						// minute. The event type is not written, and loaded events get type 0.
						writeonFileEvents+="EVENT|"+giornate[i].myEvents[j].whichClass+"|"+giornate[i].myEvents[j].whichCmd+"|"+giornate[i].myEvents[j].hourStart+"|"+giornate[i].myEvents[j].minStart+"|"+giornate[i].myEvents[j].whichShape+"|"+giornate[i].myEvents[j].whichColor+"|"+giornate[i].myEvents[j].hourEnd+"|"+giornate[i].myEvents[j].minEnd+"\n";
					}
				}

				// raggruppa gli orari degli eventi della stessa classe
				for(int j=0;j<giornate[i].myEventsNr;j++) {

					if(giornate[i].myEvents[j]!=null) {

						if(giornate[i].myEvents[j].alreadySaved==false) {

							// Groups one day's events by class into "class,start|end|*|*|*|,...;"
							// entries. Two events of class 2, at 08:00 with no end and 17:30 to
							// 18:00, add "2,0800||*|*|*|,1730|1800|*|*|*|;". memorLine keeps
							// growing with each class group.
							String entry=memorLine+giornate[i].myEvents[j].whichClass+",";
							entry+=hourConv(giornate[i].myEvents[j].hourStart,giornate[i].myEvents[j].minStart)+"|"+hourConv(giornate[i].myEvents[j].hourEnd,giornate[i].myEvents[j].minEnd)+"|*|*|*|,";

							giornate[i].myEvents[j].alreadySaved=true;

							for(int k=j;k<giornate[i].myEventsNr;k++) {
								if(giornate[i].myEvents[k]!=null) {

									if(giornate[i].myEvents[k].alreadySaved==false
									&& giornate[i].myEvents[j].whichClass==giornate[i].myEvents[k].whichClass
									) {

										entry+=hourConv(giornate[i].myEvents[k].hourStart,giornate[i].myEvents[k].minStart)+"|"+hourConv(giornate[i].myEvents[k].hourEnd,giornate[i].myEvents[k].minEnd)+"|*|*|*|,";
										giornate[i].myEvents[k].alreadySaved=true;
									}
								}
							}

							// toglie l'ultima virgola
							entry=entry.substring(0,entry.length()-1);
							memorLine=(entry+";");

						}
					}
				}

				// A day with no events still gets its "GIORN i=" line.
				fileOutput+=memorLine+"\n";

			}
		}
		for(int i=0;i<7;i++) {
			writeonFileEvents+="CALPER|"+i+"|"+calendario.periodics[i].dayRef+"\n";
		}

		writeonFileEvents+="\n";

		// scrivi date non-periodics
	    if(!calendario.nonperiodics.isEmpty()) {
	    	Enumeration<String> extractor=calendario.nonperiodics.keys();
	    	while(extractor.hasMoreElements()) {
	    		String fkey=extractor.nextElement();
	    		CalDay calday=calendario.nonperiodics.get(fkey);
	    		writeonFileEvents+="CALNPE|"+fkey+"|"+calday.dayRef+"\n";
	    	}
	    }

		// salvataggio progetto
		try {
			// First upload: the project name on the first line, then the project file, in UTF-8.
			// Reading the response, which is then ignored, is what finishes the HTTP exchange.
			URL url2= new URL("http://"+backref.getCodeBase().getHost()+backref.strPort+"/cgi-bin/superv_save.cgi");
			URLConnection conn2 = url2.openConnection();
			conn2.setDoOutput(true);
				Charset utf8_2 = Charset.forName("UTF-8");
				OutputStreamWriter osw_2 = new OutputStreamWriter(conn2.getOutputStream(),utf8_2);
			PrintWriter writer2 = new PrintWriter(osw_2);

			writer2.println(projname_glob);

			writer2.print(writeonFileEvents);

			writer2.close();

			BufferedReader reader2 = new BufferedReader(new InputStreamReader(conn2.getInputStream()));

			reader2.close();

		} catch (Exception ex) {
			System.err.println("Save error: "+ex);
			sfatto=true;
		}

		// salvataggio orari
		try {
			// Second upload: a fixed target name, then the schedule export. This writer uses the
			// platform default charset, unlike the first one.
			URL url= new URL("http://"+backref.getCodeBase().getHost()+backref.strPort+"/cgi-bin/superv_save.cgi");
			URLConnection conn = url.openConnection();
			conn.setDoOutput(true);
			PrintWriter writer = new PrintWriter(conn.getOutputStream());

			writer.println("xjspv/superv.ste");

			writer.print(fileOutput);

			writer.close();

			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			reader.close();
		} catch (Exception ex) {
			System.err.println("Save error: "+ex);
			sfatto=true;
		}

		if(sfatto) { has_changed=true; }
		backref.setChangedTitle();

				}
			}.start();
	} // fine metodo saveAll

	// converte orario per export (ora > 24 = nessun orario)
	public String hourConv(int hName,int mName) {
		// An hour above 24, such as the no-end marker 36, gives an empty string. Other times
		// become four digits: (7,5) gives "0705".
		if(hName>24) { return ""; }
		else {
			String temp="";
			if(hName<10) { temp="0"; }
			temp+=hName;
		  	if(mName<10) { temp+="0"; }
		  	temp+=mName;
			return temp;
		}
	} // fine converte orario


	/**
	 * Runs on the caller's thread and shows a non-modal notice while it works. All classes, days,
	 * lists and the area are discarded first, so a failed load leaves only what was read before
	 * the failure.
	 */
	public void loadAll(String projname)
	{
		projname_glob=projname;

		saveLoadJDialog=new JDialog(mF,backref.langStrings[668],false);
		saveLoadJDialog.setBackground(blu_scuro);
		saveLoadJDialog.getContentPane().setBackground(blu_scuro);
		saveLoadJDialog.setForeground(Color.black);
        saveLoadJDialog.getContentPane().setLayout(new GridLayout(0,1));
        saveLoadJDialog.getContentPane().add(new JLabel(backref.langStrings[669],SwingConstants.CENTER));
        saveLoadJDialog.setBounds(screenSize.width/2-200,screenSize.height/2-40,400,80);
		saveLoadJDialog.setVisible(true);

		// rimappatura indici vecchio formato (non attiva)
		boolean convertOld=false;
		int [] oldToNew=new int[MAX_CLASSES];
		for(int i=0;i<MAX_CLASSES;i++) { oldToNew[i]=-1; }

		// ripulisci
		for(int i=0;i<classesnr;i++) {
			devClasses[i]=null;
		}
		classesnr=0;
		for(int i=0;i<=giornateNr;i++) {
			giornate[i]=null;
		}
		// -1 means no day has been read. It is checked after parsing to create the standard day.
		giornateNr=-1;
		leg_y_def=-1;
		leg_x_def=-1;

		if(dispAreas[0]!=null) {
			dispAreas[0].setVisible(false);
		}

		dispAreas[0]=null;


		classesList.removeAllItems();
		classesList_2.removeAllItems();

		// posizioni su y delle classi
		int [] tempcpyclass=new int [MAX_CLASSES];
		for(int i=0;i<MAX_CLASSES;i++) {
			tempcpyclass[i]=-3636;
		}

		calendario.nonperiodics.clear();

		try {

		URL url= new URL("http://"+backref.getCodeBase().getHost()+backref.strPort+"/cgi-bin/superv_load.cgi");
		URLConnection conn = url.openConnection();
		conn.setDoOutput(true);
			Charset utf8_2 = Charset.forName("UTF-8");
			OutputStreamWriter osw_2 = new OutputStreamWriter(conn.getOutputStream(),utf8_2);
		PrintWriter writer = new PrintWriter(osw_2);

		writer.println(projname_glob);

		writer.close();

		BufferedReader reader2 = new BufferedReader(new InputStreamReader(conn.getInputStream(),utf8_2));
		String line2;
		int classes_cnt=0;
		int currDay=0;

		while ((line2 = reader2.readLine()) !=null) {
			StringTokenizer tokens=new StringTokenizer(line2,"|");
			if(tokens.hasMoreTokens()) {
				String recognize=tokens.nextToken();

				if(recognize.equals("CLASS")) {
					// Each class goes back to the index it was saved under. classesnr ends one
					// past the highest index read, and the list names follow file order, which
					// saveAll writes by ascending index.
					classes_cnt=Integer.parseInt(tokens.nextToken());
					String nome_classe=tokens.nextToken();
					int numero_dispositivi=Integer.parseInt(tokens.nextToken());
					int i=0;
					int [] cpyarr=new int[MAX_DISPOSITIVOS];
					while(tokens.hasMoreTokens()) {
						if(convertOld) {
							cpyarr[i]=oldToNew[Integer.parseInt(tokens.nextToken())];

							if(cpyarr[i]==-1) {
								i--;
								backref.doc.insertString(backref.doc.getLength(),backref.langStrings[672]+" "+nome_classe+" "+backref.langStrings[673]+"\n",backref.style2);
								backref.haserrorsTA=true;
							}
						} else {
							cpyarr[i]=Integer.parseInt(tokens.nextToken());
						}
						i++;


					}
					devClasses[classes_cnt]=new DispClass(nome_classe,cpyarr,numero_dispositivi);
					classesList.addItem(nome_classe);
					classesList_2.addItem(nome_classe);
					if(classes_cnt>=classesnr) { classesnr=classes_cnt+1; }

				} else if(recognize.equals("GIORN")) {
					Event[] tempcpy=new Event[MAX_EVENTS];
					currDay=Integer.parseInt(tokens.nextToken());
					String nome_record=tokens.nextToken();
					// colore
					int tempit=Integer.parseInt(tokens.nextToken());
					boolean tempyearly;
					if(Integer.parseInt(tokens.nextToken())==1) {
						tempyearly=true;
					} else { tempyearly=false; }
					// Each day starts empty and becomes the target of the EVENT lines that follow
					// it. A day's EVENT lines must therefore come after its GIORN line.
					giornate[currDay]=new Giornata(nome_record,tempcpy,0,tempit,tempyearly);

					if(currDay>giornateNr) {
						giornateNr=currDay;
					}

				} else if(recognize.equals("CLPOS")) {

					int i=0;
					while(tokens.hasMoreTokens()) {
						tempcpyclass[i]=Integer.parseInt(tokens.nextToken());
						i++;
					}

				} else if(recognize.equals("EVENT")) {
					// Appends to the last day read, so an EVENT line before any GIORN line goes to
					// day 0.
					int eventNr=giornate[currDay].myEventsNr;
					giornate[currDay].myEvents[eventNr]=new Event(0, Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken())
					, Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken())
										,null, null, null, null, ""
										, Integer.parseInt(tokens.nextToken()), Integer.parseInt(tokens.nextToken()));
					giornate[currDay].myEventsNr=eventNr+1;
				} else if(recognize.equals("CALPER")) {
					calendario.periodics[Integer.parseInt(tokens.nextToken())].dayRef = Integer.parseInt( tokens.nextToken() );
				} else if(recognize.equals("CALNPE")) {
					String dateKey=tokens.nextToken();
					// Dated entries are restored with only their day reference.
					CalDay calday=new CalDay(null,Integer.parseInt( tokens.nextToken() ));
					calendario.nonperiodics.put(dateKey,calday);
				} else if(recognize.equals("LEGPOS")) {
					leg_x_def=Integer.parseInt(tokens.nextToken());
    				leg_y_def=Integer.parseInt(tokens.nextToken());
				}

			}

		}

		} catch (Exception eLoad) {
			System.err.println("error in load: "+eLoad);

			// On any load failure, the standard day is created, with colour code 8 (light grey),
			// when it was not read. Anything read before the failure is kept.
			if(giornate[0]==null) {
				Event[] tempEvents=new Event[MAX_EVENTS];
				giornate[0]=new Giornata(backref.langStrings[674],tempEvents,0,8,true);
				giornateNr=Math.max(giornateNr,1);
			}

		}

		// nessuna giornata caricata: crea quella standard
		if(giornateNr==-1) {

			Event[] tempEvents=new Event[MAX_EVENTS];
			giornate[0]=new Giornata(backref.langStrings[674],tempEvents,0,8,true);
			giornateNr=1;

		}

		// Rebuilt only now, because the constructor builds the days menu from giornate.
		dispAreas[0]=new DispArea(0);
		dispAreas[0].myTitle=giornate[0].desc;
		dispAreas[0].setTitle(backref.langStrings[675]+" "+dispAreas[0].myTitle);

		for(int i=0;i<classesnr;i++) {
			dispAreas[0].cl_ypos[i]=tempcpyclass[i];
		}

		// eventi della giornata standard
		for(int i=0;i<giornate[0].myEventsNr;i++) {
			dispAreas[0].myEvents[i]=giornate[0].myEvents[i];
		}
		dispAreas[0].myEventsNr=giornate[0].myEventsNr;

		// giornata corrente: la prima esistente
		boolean searching=true;
		// giornateCurrent becomes the first existing day, which is 0 whenever the standard day was
		// loaded or created.
		for(int i=0;searching && i<=giornateNr;i++) {
			if(giornate[i]!=null) {
				giornateCurrent=i;
				searching=false;
			}

		}

		// The month view is rebuilt from the restored calendar entries.
		calendario.init_month();

		calendario.repaint();

		saveLoadJDialog.setVisible(false);


	}

	public String getAppletInfo() {
		return("Sched applet for Acme Controls\nby John Doe 2006/07\n");
	}

} // fine classe principale
