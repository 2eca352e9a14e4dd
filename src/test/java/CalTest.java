/*
 * Drives the calendar dialog of a running schedule window through its buttons. It checks the
 * weekday array, the date table, the button colours, the changed mark, and the save and reload of
 * both kinds of entry. Each test starts the console, creates a day with newDay, which leaves that
 * day as giornateCurrent, and opens the calendar. The calendar opens on the current month, so date
 * keys are built from today's year and month.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.io.File;
import java.nio.file.Files;
import java.util.Calendar;

import org.junit.Test;

/** The calendar, opened from the schedule window's menus. */
public class CalTest extends SchedUI {

	private Cal cal;

	/**
	 * Builds the yyyymmdd key that Cal gives a plain date in the month it first shows, e.g. day 7
	 * gives yyyymm07; substring(4) of it is the mmdd key of a yearly entry.
	 */
	private String thisMonth(int day) {
		Calendar now=Calendar.getInstance();
		return String.format("%04d%02d%02d",now.get(Calendar.YEAR),now.get(Calendar.MONTH)+1,day);
	}

	/**
	 * Looks the button up again on each call, because every click rebuilds the month panel and
	 * earlier button objects are no longer shown.
	 */
	private Color colourOf(String command) {
		return find(cal,command).getBackground();
	}

	/**
	 * The legend toggle is pressed before the weekday and date buttons, because each of those
	 * stores whichever day is picked at the moment of its click.
	 */
	private void openAndAssign(int day, String... buttons) {
		cmd(area,"calOpen");
		cal=field(sched,"calendario");
		assertTrue(cal.isVisible());
		click(cal.legendaWin,"PK-"+day);
		for(String b : buttons) { click(cal,b); }
	}

	@Test
	public void weekdaysAndDatesTakeThePickedDayAndShowItsColour() throws Exception {
		startWithoutServer(false);
		newDay("Holiday",3,false);
		int holiday=sched.giornateCurrent;
		// WD-6 is Sunday in Cal's Monday-first numbering; the asserts expect the day made with
		// colour index 3 to paint red and the untouched standard day light grey.
		openAndAssign(holiday,"WD-6","DT-15");
		assertEquals(holiday,cal.periodics[6].dayRef);
		assertEquals(0,cal.periodics[0].dayRef);
		assertEquals(holiday,cal.nonperiodics.get(thisMonth(15)).dayRef);
		assertEquals(Color.red,colourOf("WD-6"));
		assertEquals(Color.red,colourOf("DT-15"));
		assertEquals(Color.lightGray,colourOf("WD-0"));
		assertTrue(sched.has_changed);
		assertTrue(console.mainJDialog.getTitle().endsWith("*"));
	}

	@Test
	public void aYearlyDayRecursInOtherYearsAndAPlainDateDoesNot() throws Exception {
		startWithoutServer(false);
		newDay("Feast",3,true);
		int feast=sched.giornateCurrent;
		newDay("Closed",1,false);
		openAndAssign(feast,"DT-25");
		click(cal.legendaWin,"PK-"+sched.giornateCurrent);
		click(cal,"DT-15");
		// A yearly day is stored under the mmdd key only, while Closed on day 15 gets the full
		// yyyymmdd key.
		assertEquals(feast,cal.nonperiodics.get(thisMonth(25).substring(4)).dayRef);
		// Twelve steps forward wrap the month past 11 back to 0 and reach the same month a year
		// later, where only the yearly entry still matches; blue is the colour expected for
		// Closed, made with index 1.
		for(int i=0;i<12;i++) { click(cal,"nextMonth"); }
		assertEquals(Color.red,colourOf("DT-25"));
		assertFalse(Color.blue.equals(colourOf("DT-15")));

		// a plain day given to the same date replaces the yearly entry
		click(cal,"DT-25");
		// Clicking DT-25 with Closed still picked removes both key forms before the plain one is
		// stored, so the yearly entry is gone for every year.
		assertNull(cal.nonperiodics.get(thisMonth(25).substring(4)));
		assertEquals(Color.blue,colourOf("DT-25"));
	}

	@Test
	public void deletingADayGivesItsWeekdaysBackAndDropsItsDates() throws Exception {
		startWithoutServer(false);
		newDay("Holiday",3,false);
		int holiday=sched.giornateCurrent;
		// WD-2 is Wednesday; the answer thread is started before delDay because cmd waits on the
		// event thread until the modal question is closed.
		openAndAssign(holiday,"WD-2","DT-3");
		answer(text(548));
		cmd(area,"delDay");
		assertEquals(0,cal.periodics[2].dayRef);
		assertTrue(cal.nonperiodics.isEmpty());
		// The legend is rebuilt without the deleted day, so find returns null for its toggle, and
		// the date falls back to the standard weekday colour.
		assertNull(find(cal.legendaWin,"PK-"+holiday));
		assertEquals(Color.lightGray,colourOf("DT-3"));
	}

	@Test
	public void entriesAreSavedAndLoadedBack() throws Exception {
		startWithServer("plant");
		newDay("Holiday",3,false);
		int holiday=sched.giornateCurrent;
		openAndAssign(holiday,"WD-5","DT-20");
		// save waits for the new save thread, so both files can be read straight after it.
		save();

		String project=new String(Files.readAllBytes(new File(dataDir,"plant").toPath()),"UTF-8");
		String ste=new String(Files.readAllBytes(new File(dataDir,"xjspv/superv.ste").toPath()),"UTF-8");
		assertTrue(project.contains("CALPER|5|"+holiday+"\n"));
		assertTrue(project.contains("CALNPE|"+thisMonth(20)+"|"+holiday+"\n"));
		assertTrue(ste.contains("PERIOD 5="+holiday+"\n"));
		assertTrue(ste.contains("DAY"+thisMonth(20)+"="+holiday+"\n"));

		// A new console on the same server and project loads the entries back into a fresh
		// calendar.
		start("http://localhost:"+server.getAddress().getPort()+"/","plant",false);
		cal=field(sched,"calendario");
		assertEquals(holiday,cal.periodics[5].dayRef);
		assertEquals(holiday,cal.nonperiodics.get(thisMonth(20)).dayRef);
	}
}
