/*
 * Runs the schedule window as the console opens it and checks its editing jobs. STEs must stay in
 * step across the two combo lists, and events are added, edited, dragged and deleted on one day or
 * on all days. Days are created, renamed, switched and deleted, and the tests also cover the exit
 * and show cycle and the read-only menus. Every test starts without a server and drives the window
 * through action commands, button clicks and synthetic mouse events. Wherever a command opens a
 * modal dialog, answer is called first, since cmd only returns once that dialog has closed.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.event.MouseEvent;
import java.util.concurrent.CompletableFuture;

import javax.swing.JDialog;
import javax.swing.JMenu;
import javax.swing.JMenuItem;

import org.junit.Test;

/** The jobs of the schedule window, run as the console starts it. */
public class SchedTest extends SchedUI {

	/**
	 * Moves to the point before clicking it, as the drag test does, then presses the first item of
	 * the info menu; the opermenu items used afterwards act on the event at that point, as the
	 * asserts on events()[0] show.
	 */
	private void pickEvent(int hour, int min, int slot) {
		mouse(MouseEvent.MOUSE_MOVED,xOf(hour,min),yOf(slot));
		mouse(MouseEvent.MOUSE_CLICKED,xOf(hour,min),yOf(slot));
		onEdt(() -> ((JMenuItem)area.infomenu.getComponent(0)).doClick());
	}

	@Test
	public void startsWithTheStandardDayWhenNoServerAnswers() throws Exception {
		startWithoutServer(false);
		assertEquals(text(674),sched.giornate[0].desc);
		assertEquals(0,sched.giornate[0].myEventsNr);
		assertEquals(0,sched.classesnr);
		assertTrue(area.isVisible());
		assertEquals(text(675)+" "+text(674),area.getTitle());
	}

	@Test
	public void newSTEAddsALineAndAnEntryInBothListsButNotWithoutAName() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		assertEquals("Pump",sched.classesList.getItemAt(0));
		assertEquals("Pump",sched.classesList_2.getItemAt(0));
		// A new STE's line slot is set on its first paint, which addSTE forces; the first STE gets
		// slot 0.
		assertEquals(0,((int[])field(area,"cl_ypos"))[0]);

		// The second checkSTE runs after a fresh addSTE with no name entered: the warning,
		// answered with text(604), must carry text(733), and neither the count nor the list grows.
		CompletableFuture<JDialog> warning=answer(text(604));
		cmd(area,"addSTE");
		cmd(area,"checkSTE");
		assertTrue(labels(warning.get()).contains(text(733)));
		assertEquals(1,sched.classesnr);
		assertEquals(1,sched.classesList.getItemCount());
	}

	@Test
	public void editSTERenamesItInBothLists() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		addSTE("Fan");
		cmd(area,"editSTE");
		onEdt(() -> sched.classesList_2.setSelectedItem("Fan"));
		// GOeditSTE loads the STE selected in classesList_2 into the name field, and checkSTE
		// writes the new name to that same index in devClasses and in both lists.
		cmd(area,"GOeditSTE");
		assertEquals("Fan",area.eventName.getText());
		onEdt(() -> area.eventName.setText("Heater"));
		cmd(area,"checkSTE");
		assertEquals("Heater",sched.devClasses[1].className);
		assertEquals("Heater",sched.classesList.getItemAt(1));
		assertEquals("Heater",sched.classesList_2.getItemAt(1));
		assertEquals("Pump",sched.classesList.getItemAt(0));
	}

	@Test
	public void deletingAClassInTheClassesWindowDropsItFromBothLists() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		addSTE("Fan");
		addSTE("Heater");
		cmd(area,"editClass");
		onEdt(() -> sched.classesList.setSelectedItem("Fan"));
		answer(text(525));
		// After the delete, devClasses keeps a null at index 1 while both combo lists close up, so
		// Heater moves to list position 1.
		click(sched.classesListWin,"delClass");
		assertNull(sched.devClasses[1]);
		assertEquals("Pump;Heater;",sched.classesList.getItemAt(0)+";"+sched.classesList.getItemAt(1)+";");
		assertEquals("Pump;Heater;",sched.classesList_2.getItemAt(0)+";"+sched.classesList_2.getItemAt(1)+";");
	}

	@Test
	public void newEventIsStoredOnTheChosenSTEAndABadTimeIsRefused() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		addSTE("Fan");
		// Fan is second in the list, so the stored event refers to class index 1.
		addEvent("Fan","08","00","17","30",false);
		Sched.Event ev=events()[0];
		assertEquals(1,ev.whichClass);
		assertEquals(8,ev.hourStart);
		assertEquals(0,ev.minStart);
		assertEquals(17,ev.hourEnd);
		assertEquals(30,ev.minEnd);

		CompletableFuture<JDialog> error=answer(text(604));
		// Hour 25 is refused: the error dialog answered with text(604) must show text(625), and
		// the event count stays 1.
		addEvent("Fan","25","00","","",false);
		assertTrue(labels(error.get()).contains(text(625)));
		assertEquals(1,sched.giornate[0].myEventsNr);
	}

	@Test
	public void eventsAreEditedAndDeletedInThisDayOrInAllDays() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		addEvent("Pump","08","00","17","30",false);
		// newDay copies the current events into the new day at index 2 and makes it current; GIO-0
		// switches back to the standard day.
		newDay("Holiday",3,false);
		cmd(area,"GIO-0");

		// edit: picked with the mouse, Edit in its menu
		pickEvent(8,0,0);
		click(area.opermenu,"editEvent");
		assertEquals("08",area.eventHour.getText());
		onEdt(() -> area.eventHour.setText("07"));
		// Without the all-days box the edit reaches only the standard day, so the copy in day 2
		// keeps hour 8.
		cmd(area,"checkEvent");
		assertEquals(7,events()[0].hourStart);
		assertEquals(8,sched.giornate[2].myEvents[0].hourStart);

		// delete, this day only (Cancel)
		pickEvent(7,0,0);
		// Answered with text(515) after showing text(703), the delete empties the slot in this day
		// only; the slot is left null rather than shifted.
		CompletableFuture<JDialog> ask=answer(text(515));
		click(area.opermenu,"delEventCheck");
		assertTrue(labels(ask.get()).contains(text(703)));
		assertNull(events()[0]);
		assertEquals(8,sched.giornate[2].myEvents[0].hourStart);

		// delete from every day
		addEvent("Pump","09","00","","",true);
		assertEquals(9,sched.giornate[2].myEvents[1].hourStart);
		pickEvent(9,0,0);
		// Answering text(548) deletes the 9:00 event from both days, while the copy at index 0
		// stays.
		answer(text(548));
		click(area.opermenu,"delEventCheck");
		assertNull(events()[1]);
		assertNull(sched.giornate[2].myEvents[1]);
		assertEquals(8,sched.giornate[2].myEvents[0].hourStart);
	}

	@Test
	public void daysAreCreatedEditedSwitchedAndDeleted() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		addEvent("Pump","08","00","","",false);
		// Menu 4 lists the days; a day's item appears when it is created and disappears when it is
		// deleted.
		JMenu days=area.getJMenuBar().getMenu(4);

		newDay("Holiday",3,false);
		int holiday=sched.giornateCurrent;
		assertEquals("Holiday",sched.giornate[holiday].desc);
		assertEquals(8,events()[0].hourStart);
		assertEquals(text(674)+";Holiday;",menuTexts(days));
		assertEquals(text(675)+" Holiday",area.getTitle());

		// The edit dialog gets a new name and colour index 1, expected to show as blue, before its
		// text(608) button is pressed.
		CompletableFuture<JDialog> edit=answer(d -> {
			((javax.swing.JTextField)field(area,"newDayName")).setText("Feast");
			((javax.swing.JComboBox<?>)field(area,"newDayColor")).setSelectedIndex(1);
		},text(608));
		cmd(area,"modGiorno");
		edit.get();
		assertEquals("Feast",sched.giornate[holiday].desc);
		assertEquals(Color.blue,sched.giornate[holiday].myColor);
		assertEquals(text(674)+";Feast;",menuTexts(days));

		onEdt(() -> days.getItem(0).doClick());
		assertEquals(0,sched.giornateCurrent);
		assertEquals(text(675)+" "+text(674),area.getTitle());

		// The standard day can't be deleted: the question shows text(697), and answering with
		// text(515) leaves the day in place.
		CompletableFuture<JDialog> refused=answer(text(515));
		cmd(area,"delDay");
		assertTrue(labels(refused.get()).contains(text(697)));
		assertEquals(text(674),sched.giornate[0].desc);

		onEdt(() -> days.getItem(1).doClick());
		// Deleting the current day returns giornateCurrent to 0 and drops the day from the menu.
		answer(text(548));
		cmd(area,"delDay");
		assertNull(sched.giornate[holiday]);
		assertEquals(0,sched.giornateCurrent);
		assertEquals(text(674)+";",menuTexts(days));
	}

	@Test
	public void exitHidesTheWindowAndTheConsoleShowsItAgain() throws Exception {
		startWithoutServer(false);
		cmd(area,"exitAll");
		assertFalse(area.isVisible());
		// showSched on the console dialog makes the same hidden window visible again.
		click(console.mainJDialog,"showSched");
		assertTrue(area.isVisible());
	}

	@Test
	public void readOnlyDisablesTheEditingItems() throws Exception {
		// In a read-only start, event items 0, 1 and 3 and every item of menu 2 are disabled,
		// while item 0 of menu 0 stays usable.
		startWithoutServer(true);
		JMenu events=area.getJMenuBar().getMenu(1);
		JMenu editDays=area.getJMenuBar().getMenu(2);
		assertFalse(events.getItem(0).isEnabled());
		assertFalse(events.getItem(1).isEnabled());
		assertFalse(events.getItem(3).isEnabled());
		for(int i=0;i<editDays.getItemCount();i++) { assertFalse(editDays.getItem(i).isEnabled()); }
		assertTrue(area.getJMenuBar().getMenu(0).getItem(0).isEnabled());
	}

	@Test
	public void draggingMovesThePointUnderTheMouseOrOnlyTheLine() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		addEvent("Pump","08","00","17","30",false);
		// xOf and yOf map a time and a slot to the pixels DrawArea uses; e.g. in an area 1060
		// pixels wide, 12:00 falls at x (1000*12/24)+30 = 530.
		int y=yOf(0);

		// from the start point along the line to the end point: the end is dragged
		mouse(MouseEvent.MOUSE_MOVED,xOf(8,0),y);
		mouse(MouseEvent.MOUSE_MOVED,xOf(12,0),y);
		mouse(MouseEvent.MOUSE_MOVED,xOf(17,30),y);
		// The moves ran from the start point along the line to the end point, so the press and
		// drag take the end from 17:30 to 20:00 while the start stays at 8:00.
		mouse(MouseEvent.MOUSE_PRESSED,xOf(17,30),y);
		mouse(MouseEvent.MOUSE_DRAGGED,xOf(20,0),y);
		mouse(MouseEvent.MOUSE_RELEASED,xOf(20,0),y);
		assertEquals(8,events()[0].hourStart);
		assertEquals(20,events()[0].hourEnd);

		// from a point along the line to an empty spot: only the line is dragged
		mouse(MouseEvent.MOUSE_MOVED,xOf(8,0),y);
		mouse(MouseEvent.MOUSE_MOVED,xOf(12,0),y);
		// A press at 12:00, which is neither end point, followed by a vertical drag just below
		// slot 10 moves the whole line to slot 10 and leaves the times alone.
		mouse(MouseEvent.MOUSE_PRESSED,xOf(12,0),y);
		mouse(MouseEvent.MOUSE_DRAGGED,xOf(12,0),yOf(10)+2);
		mouse(MouseEvent.MOUSE_RELEASED,xOf(12,0),yOf(10)+2);
		assertEquals(10,((int[])field(area,"cl_ypos"))[0]);
		assertEquals(8,events()[0].hourStart);
		assertEquals(0,events()[0].minStart);
	}

	@Test
	public void editingInAllDaysWritesTheCopiesAsTheEditedEvent() throws Exception {
		startWithoutServer(false);
		addSTE("Pump");
		addEvent("Pump","08","00","17","30",false);
		newDay("Holiday",3,false);
		cmd(area,"GIO-0");
		// Two rounds, 8 to 7 and then 7 to 6, check that an all-days edit rewrites the copy in day
		// 2 each time, including its command, shape and colour.
		for(String hour : new String[] {"07","06"}) {
			// The event is picked one hour after the new start, which is where it currently
			// starts.
			pickEvent(Integer.parseInt(hour)+1,0,0);
			click(area.opermenu,"editEvent");
			onEdt(() -> { area.eventHour.setText(hour); sched.eventAllDay.setSelected(true); });
			cmd(area,"checkEvent");
			Sched.Event edited=events()[0], copy=sched.giornate[2].myEvents[0];
			assertEquals(Integer.parseInt(hour),copy.hourStart);
			assertEquals(edited.whichCmd,copy.whichCmd);
			assertEquals(edited.whichShape,copy.whichShape);
			assertEquals(edited.whichColor,copy.whichColor);
		}
	}
}
