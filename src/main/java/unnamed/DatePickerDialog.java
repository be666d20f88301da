/*
 * Shows a grid of day buttons for the month held in month, which is always the first day of a
 * month. The arrows move that month and rebuild the grid through showMonth. Every button reports
 * to actionPerformed. Each day button's label is its number, and that number is turned back into a
 * date before the dialog closes and notifies the listener.
 */
package unnamed;

import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog that shows one month at a time. Choosing a day or Clear closes it and sends an
 * action with the given source to the listener; getDate() then gives the day, or null after
 * Clear. Cancel closes it and sends nothing.
 */
public class DatePickerDialog extends JDialog implements ActionListener {

    private static final long serialVersionUID = 1L;

    /**
     * Kept at day 1, so adding months never runs past the end of a shorter month.
     */
    private GregorianCalendar month;
    /**
     * Starts as the passed date, which must not be null because the constructor reads its year and
     * month.
     */
    private GregorianCalendar date;
    private ActionListener listener;
    private Object source;

    private JLabel monthLabel;
    private JPanel daysPanel;
    private JButton previousButton;
    private JButton nextButton;
    private JButton clearButton;
    private JButton cancelButton;

    public DatePickerDialog(JFrame frame, GregorianCalendar date, ActionListener listener, Object source) {
        super(frame, "Choose date", true);
        this.listener = listener;
        this.source = source;
        this.date = date;
        month = new GregorianCalendar(date.get(Calendar.YEAR), date.get(Calendar.MONTH), 1);

        previousButton = new JButton("<");
        nextButton = new JButton(">");
        clearButton = new JButton("Clear");
        cancelButton = new JButton("Cancel");
        monthLabel = new JLabel("", JLabel.CENTER);
        // Zero rows lets the grid grow to as many rows of seven cells as the month needs.
        daysPanel = new JPanel(new GridLayout(0, 7));

        JPanel monthPanel = new JPanel(new BorderLayout());
        monthPanel.add(previousButton, BorderLayout.WEST);
        monthPanel.add(monthLabel, BorderLayout.CENTER);
        monthPanel.add(nextButton, BorderLayout.EAST);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(clearButton);
        buttonPanel.add(cancelButton);
        for (JButton button : new JButton[] {previousButton, nextButton, clearButton, cancelButton}) {
            button.addActionListener(this);
        }

        add(monthPanel, BorderLayout.NORTH);
        add(daysPanel, BorderLayout.CENTER);
        add(buttonPanel, BorderLayout.SOUTH);
        showMonth();
        setLocationRelativeTo(frame);
    }

    private void showMonth() {
        monthLabel.setText(new SimpleDateFormat("MMMM yyyy").format(month.getTime()));
        daysPanel.removeAll();
        // getShortWeekdays is indexed from 1 for Sunday to 7 for Saturday. (i + 1) % 7 + 1 maps i
        // = 0 to 2 (Monday), i = 5 to 7 (Saturday) and i = 6 to 1 (Sunday).
        String[] weekdays = new DateFormatSymbols().getShortWeekdays();
        for (int i = 0; i < 7; i++) {
            daysPanel.add(new JLabel(weekdays[(i + 1) % 7 + 1], JLabel.CENTER));
        }
        // Weeks start on Monday
        for (int i = (month.get(Calendar.DAY_OF_WEEK) + 5) % 7; i > 0; i--) {
            daysPanel.add(new JLabel(""));
        }
        // getActualMaximum follows the month's real length, for example 28 or 29 for February
        // depending on the year.
        for (int day = 1; day <= month.getActualMaximum(Calendar.DAY_OF_MONTH); day++) {
            JButton dayButton = new JButton("" + day);
            dayButton.addActionListener(this);
            daysPanel.add(dayButton);
        }
        // Packs again because the number of week rows changes from month to month.
        pack();
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        Object button = event.getSource();
        if (button == previousButton || button == nextButton) {
            // Calendar.add carries into the year, so December plus one is January of the next
            // year.
            month.add(Calendar.MONTH, button == previousButton ? -1 : 1);
            showMonth();
        } else if (button == cancelButton) {
            dispose();
        } else {
            // Any other source is a day button, and its label is parsed back into the day of
            // month.
            date = button == clearButton ? null : new GregorianCalendar(month.get(Calendar.YEAR),
                    month.get(Calendar.MONTH), Integer.parseInt(event.getActionCommand()));
            dispose();
            // The dialog is already closed when the listener runs, and the command "clear" or
            // "date" tells the two outcomes apart.
            listener.actionPerformed(new ActionEvent(source, ActionEvent.ACTION_PERFORMED, button == clearButton ? "clear" : "date"));
        }
    }

    public GregorianCalendar getDate() {
        return date;
    }
}
