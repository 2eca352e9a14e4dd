import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Hashtable;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;

///////////////////////////////////////////////
////////////////////// Calendario
/////////////////////////////////////////////

public class Cal extends JDialog implements ActionListener {

	// giornata tipo di ogni giorno della settimana: 0 e` lunedi`, 6 domenica (l'indice va nel salvataggio)
	public CalDay [] periodics=new CalDay[7];

	// giornata tipo di singole date: chiave yyyymmdd, o mmdd per una giornata annuale
	public Hashtable<String,CalDay> nonperiodics=new Hashtable<String,CalDay>();

	public LegendaWin legendaWin;

	private Sched schedRef;

	// mese mostrato (0-11)
	private int year;
	private int month;

	// giornata scelta nella legenda
	private int picked=0;

	private JLabel monthJLabel=new JLabel("",SwingConstants.CENTER);
	private JPanel daysJPanel=new JPanel(new GridLayout(0,7,0,0));

	/**
	 * Every weekday starts on day type 0 and the calendar opens on the current month. start must
	 * run before init_month or recalc, since both read schedRef.
	 */
	public Cal(JFrame aFrame, boolean modal) {
		super(aFrame,modal);

		// With every slot filled, dayRefOf always ends on a CalDay and never reads null.
		for(int i=0;i<7;i++) {
			periodics[i]=new CalDay(null,0);
		}

		Calendar today=Calendar.getInstance();
		year=today.get(Calendar.YEAR);
		month=today.get(Calendar.MONTH);
	}

	public void start(Sched schedRef) {

		this.schedRef=schedRef;

		setTitle(schedRef.backref.langStrings[685]);
		getContentPane().setLayout(new BorderLayout());

		// mese e anno, con i pulsanti per il mese prima e dopo
		JPanel monthJPanel=new JPanel(new BorderLayout());
		JButton prev=new JButton("<");
		prev.setActionCommand("prevMonth");
		prev.addActionListener(this);
		monthJPanel.add(prev,BorderLayout.WEST);
		monthJPanel.add(monthJLabel,BorderLayout.CENTER);
		JButton next=new JButton(">");
		next.setActionCommand("nextMonth");
		next.addActionListener(this);
		monthJPanel.add(next,BorderLayout.EAST);
		getContentPane().add(monthJPanel,BorderLayout.NORTH);

		getContentPane().add(daysJPanel,BorderLayout.CENTER);

		legendaWin=new LegendaWin();
		getContentPane().add(legendaWin,BorderLayout.SOUTH);

	} // fine start

	// chiave di una data del mese mostrato: yyyymmdd, o mmdd per una giornata annuale
	private String dateKey(int day, boolean yearly) {
		// The field month runs 0-11, so March 5 gives "0305", and the year is prepended to make
		// eight digits.
		String key=String.format("%02d%02d",month+1,day);
		if(yearly) { return key; }
		return String.format("%04d",year)+key;
	}

	// giornata in vigore in una data: la sua voce, poi quella annuale, poi il giorno della settimana
	private int dayRefOf(int day) {
		// A dated entry wins over a yearly one, and both win over the weekday.
		CalDay calday=nonperiodics.get(dateKey(day,false));
		if(calday==null) { calday=nonperiodics.get(dateKey(day,true)); }
		if(calday==null) { calday=periodics[weekdayOf(day)]; }
		return calday.dayRef;
	}

	// 0 lunedi` ... 6 domenica
	private int weekdayOf(int day) {
		// DAY_OF_WEEK runs from 1 Sunday to 7 Saturday. Adding 5 mod 7 maps Monday 2 to 0 and
		// Sunday 1 to 6.
		return (new GregorianCalendar(year,month,day).get(Calendar.DAY_OF_WEEK)+5)%7;
	}

	// mostra il mese: i giorni della settimana e le date, col colore della giornata in vigore
	public void init_month() {

		DateFormatSymbols symbols=new DateFormatSymbols();
		monthJLabel.setText(symbols.getMonths()[month]+" "+year);

		daysJPanel.removeAll();

		String [] weekdays=symbols.getShortWeekdays();
		for(int i=0;i<7;i++) {
			// DAY_OF_WEEK va da 1 domenica a 7 sabato
			JButton wd=new JButton(weekdays[(i+1)%7+1]);
			wd.setMargin(new Insets(0,0,0,0));
			// Each dayRef shown must index a non-null entry of schedRef.giornate, or this line
			// throws.
			wd.setBackground(schedRef.giornate[periodics[i].dayRef].myColor);
			wd.setActionCommand("WD-"+i);
			wd.addActionListener(this);
			daysJPanel.add(wd);
		}

		// One blank cell for each weekday before the 1st puts the 1st under its own column of the
		// seven.
		for(int i=0;i<weekdayOf(1);i++) {
			daysJPanel.add(new JLabel(""));
		}

		// Gives 28 to 31, with leap years included.
		int lastDay=new GregorianCalendar(year,month,1).getActualMaximum(Calendar.DAY_OF_MONTH);
		for(int day=1;day<=lastDay;day++) {
			JButton dt=new JButton(String.valueOf(day));
			dt.setMargin(new Insets(0,0,0,0));
			dt.setBackground(schedRef.giornate[dayRefOf(day)].myColor);
			dt.setActionCommand("DT-"+day);
			dt.addActionListener(this);
			daysJPanel.add(dt);
		}

		// The children were replaced, so the layout must be redone before the panel repaints.
		daysJPanel.revalidate();
		daysJPanel.repaint();

	} // fine init_month

	public void actionPerformed(ActionEvent e) {

		if(e.getActionCommand()=="prevMonth") {
			month--;
			// Going back from January moves to December of the year before; nextMonth does the
			// reverse.
			if(month<0) { month=11; year--; }
			init_month();
		} else if(e.getActionCommand()=="nextMonth") {
			month++;
			if(month>11) { month=0; year++; }
			init_month();
		} else if(e.getActionCommand().startsWith("PK-")) {
			// The index is not checked here; recalc resets it when its day type is gone.
			picked=Integer.parseInt(e.getActionCommand().substring(3));
		} else if(e.getActionCommand().startsWith("WD-")) {
			periodics[Integer.parseInt(e.getActionCommand().substring(3))].dayRef=picked;

			schedRef.has_changed=true;
			schedRef.backref.setChangedTitle();
			init_month();
		} else if(e.getActionCommand().startsWith("DT-")) {
			int day=Integer.parseInt(e.getActionCommand().substring(3));

			// la nuova voce sostituisce quella della data in entrambe le forme
			nonperiodics.remove(dateKey(day,false));
			nonperiodics.remove(dateKey(day,true));
			// A dated key is looked up before the yearly one, so a leftover of either form would
			// hide or outlive the new entry. The picked day type's isYearly chooses which form is
			// stored.
			nonperiodics.put(dateKey(day,schedRef.giornate[picked].isYearly),new CalDay((JButton)e.getSource(),picked));

			schedRef.has_changed=true;
			schedRef.backref.setChangedTitle();
			init_month();
		}

	} // fine actionPerformed

	////////////////////////////////
	////// legenda delle giornate
	////////////////////////////////

	public class LegendaWin extends JPanel {

		public LegendaWin() {
			super(new GridLayout(0,2,0,0));
		}

		// ricostruisce la legenda dalle giornate e rinfresca i colori del mese
		public void recalc() {

			removeAll();

			// la giornata scelta e` stata cancellata: torna a quella standard
			if(schedRef.giornate[picked]==null) { picked=0; }

			ButtonGroup group=new ButtonGroup();
			// The bound is inclusive, and deleted day types leave null holes that get no button.
			for(int i=0;i<=schedRef.giornateNr;i++) {
				if(schedRef.giornate[i]!=null) {
					// The ButtonGroup keeps a single toggle selected, starting on picked.
					JToggleButton pick=new JToggleButton(schedRef.giornate[i].desc,i==picked);
					pick.setBackground(schedRef.giornate[i].myColor);
					pick.setActionCommand("PK-"+i);
					pick.addActionListener(Cal.this);
					group.add(pick);
					add(pick);
				}
			}
			revalidate();

			// The colours depend on the day types, so the month is redrawn after each rebuild.
			init_month();
		}

	} // fine classe LegendaWin

} // fine classe Cal
