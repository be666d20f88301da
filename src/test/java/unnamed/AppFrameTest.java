/*
 * Drives the main frame through its settings file. Each test writes an XML file into a temporary
 * folder, or leaves it out, and opens a frame on it with open. It then works the device table, the
 * event panel, the settings and the dialogs through their fields and buttons, and checks what the
 * models hold. The round-trip test saves, then opens a second frame on the same file and compares
 * every cell. The find helper locates buttons and text fields by their shown text, so the dialog
 * tests can click through windows they hold no references to.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class AppFrameTest {

    /**
     * Lamp is device row 0 with id 1 and Max HH/MM 01 and 30, and Heater is row 1. Events 0 and 1
     * belong to Lamp: an ON, then an OFF with a group and a start date. Event 2, inactive, belongs
     * to Heater. The current mode is Away, and several tests count on these positions.
     */
    static final String SETTINGS = "<?xml version='1.0' encoding='UTF-8'?>\n<home>\n"
            + "  <settings city=\"\" latitude=\"59.33\" longitude=\"18.07\" executable=\"EXE\" paramon=\"A $2 $1\" paramoff=\"A $2 $1\" modes=\"Home, Away\" mode=\"Away\"/>\n"
            + "  <server port=\"8095\"/>\n"
            + "  <devices>\n"
            + "    <device status=\"OFF\" name=\"Lamp\" id=\"1\" all=\"yes\" repeat=\"0\" maxhh=\"01\" maxmm=\"30\" groupmembers=\"2\"/>\n"
            + "    <device name=\"Heater\" id=\"2\" all=\"no\" dimmable=\"yes\" repeat=\"1\" parameters=\"HEAT $2 $1\" onsensorformula=\"-10 02:00, 0 01:00\"/>\n"
            + "  </devices>\n"
            + "  <events>\n"
            + "    <event device=\"Lamp\" cmd=\"ON\" hh=\"07\" mm=\"15\" function=\"sunrise -\" sat=\"no\" sun=\"no\"/>\n"
            + "    <event device=\"Lamp\" cmd=\"OFF\" hh=\"22\" mm=\"00\" minusmm=\"10\" cmdgroup=\"g1\" plusmode=\"Home\" startdate=\"2026-01-01\"/>\n"
            + "    <event active=\"no\" device=\"Heater\" cmd=\"ON\" hh=\"05\" mm=\"30\" function=\"sensor -\" minusmode=\"Away\"/>\n"
            + "  </events>\n</home>\n";

    /**
     * An instance field, so each test gets its own folder and a saved home.xml never reaches
     * another test.
     */
    @TempDir
    Path dir;

    /**
     * Builds a frame on the given file and loads it before returning; SchedulerTest opens its
     * frames the same way. A missing file gives an empty frame, while a malformed one makes this
     * throw ConfigException.
     */
    static AppFrame open(Path file) throws Exception {
        AppFrame frame = new HomeOnOffStart(new String[] {"-d", file.toString()});
        frame.loadSettings();
        return frame;
    }

    @Test
    void editedTablesAndSettingsComeBackAfterSaveAndRestart() throws Exception {
        Path file = dir.resolve("home.xml");
        Files.writeString(file, SETTINGS);
        AppFrame frame = open(file);
        assertEquals(2, frame.deviceModel.getRowCount());
        assertEquals(3, frame.eventPanel.getEvents().size());
        assertEquals("Away", frame.getCurrentMode());
        // The file's maxhh 01 and maxmm 30 are joined into one HH:MM value.
        assertEquals("01:30", frame.deviceModel.getRow(0).getDevice().maxTime);

        // a rename reaches the events; a new device is offered once named
        frame.deviceModel.setValueAt("Ceiling", 0, DeviceTableModel.COL_NAME);
        // Event 1 is the Lamp OFF event, so renaming device row 0 must rewrite the device named in
        // it.
        assertEquals("Ceiling", frame.eventPanel.getEvents().get(1).getEvent().device);
        ((JButton) find(frame.getContentPane(), "Add")).doClick();
        // The added row takes id 3, after the ids 1 and 2 already in the file.
        assertEquals(3, frame.deviceModel.getValueAt(2, DeviceTableModel.COL_ID));
        frame.deviceModel.setValueAt("Fan", 2, DeviceTableModel.COL_NAME);
        // With the filter on Fan, the new event is made for Fan and lands at model index 3, after
        // the three loaded events.
        frame.eventPanel.deviceFilter.setSelectedItem("Fan");
        frame.eventPanel.addNewEvent();
        frame.eventPanel.deviceFilter.setSelectedItem(EventPanel.ALL_DEVICES);
        // Event 3 gets a text cell, a check box and a group name, so that each kind of value must
        // survive the save and the reload.
        frame.eventPanel.getEvents().get(3).setValue(EventRow.COL_MINUS_RANDOM, "07");
        frame.eventPanel.getEvents().get(3).setValue(EventRow.COL_SAT, Boolean.FALSE);
        frame.eventPanel.getEvents().get(3).setValue(EventRow.COL_CMD_GROUP, "g\uD83D\uDCA1");
        frame.deviceModel.setValueAt(Boolean.TRUE, 2, DeviceTableModel.SYNCHRONIZE);
        frame.deviceModel.setValueAt(4, 2, DeviceTableModel.REPEAT);
        frame.settingsPanel.setCityCombo("Oslo");
        frame.settingsPanel.setWindowWidth("900");
        frame.settingsPanel.setWindowHeight("600");
        frame.settingsPanel.setLowerDivider("200");
        frame.modeBox.setSelectedItem("Home");
        // Writes back into the same file that the second frame reads.
        frame.saveSettings();

        AppFrame again = open(file);
        assertEquals(3, again.deviceModel.getRowCount());
        assertEquals(4, again.eventPanel.getEvents().size());
        // The column name is the failure message, so a mismatch names the cell that did not come
        // back.
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < DeviceTableModel.COLUMN_NAMES.length; column++) {
                assertEquals(frame.deviceModel.getValueAt(row, column), again.deviceModel.getValueAt(row, column), DeviceTableModel.COLUMN_NAMES[column]);
            }
        }
        for (int row = 0; row < 4; row++) {
            for (int column = 0; column < EventRow.COLUMN_NAMES.length; column++) {
                // Compares model rows, so the loop does not depend on what the table view shows.
                assertEquals(frame.eventPanel.model.getValueAt(row, column), again.eventPanel.model.getValueAt(row, column), EventRow.COLUMN_NAMES[column]);
            }
        }
        assertEquals("Fan", again.eventPanel.getEvents().get(3).getEvent().device);
        assertEquals("Oslo", again.settingsPanel.getCity());
        // The OFF parameters were never edited, so they come back as loaded.
        assertEquals("A $2 $1", again.settingsPanel.getParamOff());
        // Choosing the city also set the coordinates: 59.91 replaces the file's 59.33.
        assertEquals("59.91", again.settingsPanel.getLatitude());
        assertEquals("900 600 200", again.settingsPanel.getWindowWidth() + " " + again.settingsPanel.getWindowHeight() + " " + again.settingsPanel.getLowerDivider());
        // The mode picked in the mode box before saving replaces the loaded Away.
        assertEquals("Home", again.getCurrentMode());
        // The saved server line carries the loaded port plus an empty password attribute.
        assertTrue(Files.readString(file).contains("<server port=\"8095\" password=\"\"/>"), "host and port on the server line");
    }

    @Test
    void missingFileStartsEmptyAndBrokenFileStopsTheStart() throws Exception {
        // With no file, the frame starts with no devices and the default modes.
        AppFrame frame = open(dir.resolve("none.xml"));
        assertEquals(0, frame.deviceModel.getRowCount());
        assertEquals(SettingsPanel.DEFAULT_MODES, frame.settingsPanel.getModes());

        Path broken = dir.resolve("broken.xml");
        Files.writeString(broken, "<home><devices></home>");
        ConfigException e = assertThrows(ConfigException.class, () -> open(broken));
        assertTrue(e.getMessage().startsWith("Parsing error, line 1"), e.getMessage());
    }

    @Test
    void newEventUnderAFilterGetsTheDeviceAndTheOppositeCommand() throws Exception {
        Path file = dir.resolve("home.xml");
        Files.writeString(file, SETTINGS);
        AppFrame frame = open(file);
        // Filtered on Lamp, the table shows Lamp's two events, and view row 0 is the Lamp ON event
        // at model row 0.
        frame.eventPanel.deviceFilter.setSelectedItem("Lamp");
        frame.eventPanel.table.setRowSelectionInterval(0, 0);
        // The new event goes right after the selected one, at model index 1. It takes the filter's
        // device and the command opposite to the selected ON. It also passes the filter, so three
        // rows stay visible.
        frame.eventPanel.addNewEvent();
        assertEquals(3, frame.eventPanel.table.getRowCount(), "the new event stays visible");
        EventRecord added = frame.eventPanel.getEvents().get(1).getEvent();
        assertEquals("Lamp", added.device);
        assertEquals("OFF", added.command);
    }

    @Test
    void eventsMoveUnderASortAndWithoutDeviceOrCommandStillTakeAddAndRename() throws Exception {
        Path file = dir.resolve("home.xml");
        Files.writeString(file, SETTINGS);
        EventPanel panel = open(file).eventPanel;
        // Event column descending: view rows 0, 1, 2 show model rows 2, 1, 0
        panel.table.getRowSorter().toggleSortOrder(0);
        panel.table.getRowSorter().toggleSortOrder(0);
        // View row 1 is model row 1, the Lamp OFF event. In this descending view, moving it up
        // swaps it with model row 2, the Heater event, and the selection follows it to model row
        // 2.
        panel.table.setRowSelectionInterval(1, 1);
        panel.upButton.doClick();
        assertEquals("OFF", panel.getEvents().get(2).getEvent().command);
        assertEquals("Heater", panel.getEvents().get(1).getEvent().device);
        assertEquals(2, panel.getSelectedModelRow());

        // The moved event loses its device and its command. The new event added after it, at index
        // 3, then gets ON, and the rename still reaches event 0.
        panel.model.setValueAt(null, 2, EventRow.COL_DEVICE);
        panel.model.setValueAt(null, 2, EventRow.COL_CMD);
        panel.addNewEvent();
        assertEquals("ON", panel.getEvents().get(3).getEvent().command);
        panel.renameDevice("Lamp", "Ceiling");
        assertEquals("Ceiling", panel.getEvents().get(0).getEvent().device);
    }

    @Test
    void saveShowsItsOutcomeInADialogThatCloses() throws Exception {
        // The frame is empty; only the dialog shown by the save is checked, not the file.
        AppFrame frame = open(dir.resolve("home.xml"));
        // The click runs on the event thread. Once invokeAndWait returns, the dialog is looked for
        // among the showing windows.
        SwingUtilities.invokeAndWait(() -> ((JButton) find(frame.getContentPane(), "Save")).doClick());
        for (Window window : Window.getWindows()) {
            if (window instanceof MessageDialog && window.isShowing()) {
                ((JButton) find(window, "Close")).doClick();
                // Close must dispose the dialog, not only hide it.
                assertFalse(window.isDisplayable());
                return;
            }
        }
        fail("no dialog");
    }

    @Test
    void selectingADeviceSelectsItsFirstEventAndBack() throws Exception {
        Path file = dir.resolve("home.xml");
        Files.writeString(file, SETTINGS);
        AppFrame frame = open(file);
        // Device row 1 is Heater, and its first event is at model row 2.
        frame.deviceTable.setRowSelectionInterval(1, 1);
        assertEquals(2, frame.eventPanel.getSelectedModelRow());
        // Event view row 0 is a Lamp event, so device row 0 becomes selected.
        frame.eventPanel.table.setRowSelectionInterval(0, 0);
        assertEquals(0, frame.deviceTable.getSelectedRow());
    }

    @Test
    void editingModesReachesTheModeSelectorAndTheModeEditors() throws Exception {
        AppFrame frame = open(dir.resolve("none.xml"));
        // With no file, the modes field shows the default modes, and that text is how find picks
        // the field out.
        JTextField modes = (JTextField) find(frame.settingsPanel, SettingsPanel.DEFAULT_MODES);
        modes.setText("Home, Away, Party");
        // postActionEvent fires the field's action as Enter would, which applies the new list.
        modes.postActionEvent();
        assertEquals(3, frame.modeBox.getItemCount());
        // plusModeBox holds one item before the modes, so Party, the third mode, sits at index 3.
        assertEquals("Party", frame.eventPanel.plusModeBox.getItemAt(3));
    }

    @Test
    void aDateChosenInTheStopDateCellIsWrittenThere() throws Exception {
        Path file = dir.resolve("home.xml");
        Files.writeString(file, SETTINGS);
        AppFrame frame = open(file);
        // Runs on the event thread 300 ms after it starts, while the picker opened by the cell
        // editor is showing. It moves one month ahead with the > button and then picks day 14.
        Timer chooser = new Timer(300, e -> {
            for (Window window : Window.getWindows()) {
                if (window instanceof DatePickerDialog && window.isShowing()) {
                    ((JButton) find(window, ">")).doClick();
                    ((JButton) find(window, "14")).doClick();
                }
            }
        });
        // A single shot, so the clicks happen only once.
        chooser.setRepeats(false);
        SwingUtilities.invokeAndWait(() -> {
            chooser.start();
            // Event 1 is the Lamp OFF event, and its stop date is empty in the file.
            frame.eventPanel.table.editCellAt(1, EventRow.COL_STOP_DATE);
            ((JButton) frame.eventPanel.table.getEditorComponent()).doClick();
        });
        // 2026-01-01 is the start date; the stop date was empty, so the picker opened on this month
        GregorianCalendar next = new GregorianCalendar();
        // From 31 January, the add gives the last day of February, and yyyy-MM still names
        // February, so the expected value is that February's 14th.
        next.add(Calendar.MONTH, 1);
        String expected = new SimpleDateFormat("yyyy-MM").format(next.getTime()) + "-14";
        assertEquals(expected, frame.eventPanel.getEvents().get(1).getEvent().stopDate);
    }

    @Test
    void datePickerClearGivesNoDateAndCancelSendsNothing() throws Exception {
        // Counts the action events the picker sends; it is an array so the listener lambda can
        // change it.
        int[] actions = {0};
        Object source = new Object();
        // GregorianCalendar counts months from 0, so month 1 opens the picker on February 2026.
        DatePickerDialog picker = new DatePickerDialog(null, new GregorianCalendar(2026, 1, 10), e -> {
            assertEquals(source, e.getSource());
            actions[0]++;
        }, source);
        ((JButton) find(picker, "28")).doClick();
        // Clicking a day sets the date at once and sends one action.
        assertEquals("2026-02-28", new SimpleDateFormat("yyyy-MM-dd").format(picker.getDate().getTime()));
        ((JButton) find(picker, "Clear")).doClick();
        // Clear leaves no date and still sends an action.
        assertNull(picker.getDate());
        ((JButton) find(picker, "Cancel")).doClick();
        // One action came from day 28 and one from Clear; Cancel added none.
        assertEquals(2, actions[0]);
    }

    /** The first button or text field below the container that shows the text. */
    static Component find(Container container, String text) {
        // Searches each child's whole subtree before moving to the next child, so the first match
        // in that order wins.
        for (Component component : container.getComponents()) {
            if ((component instanceof JButton && ((JButton) component).getText().equals(text))
                    || (component instanceof JTextField && ((JTextField) component).getText().equals(text))) {
                return component;
            }
            // Swing components are Containers as well, so buttons and panels are searched inside
            // too.
            if (component instanceof Container) {
                Component found = find((Container) component, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
