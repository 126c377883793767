/*
 * A hidden, read-only scrolling text window that collects appended text and has a Clear button to
 * empty it. It is placed from a caller-given y offset and shown or hidden by changeVisibility.
 * Closing it notifies the controller through logInvisible.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class LogFrame extends JFrame implements ActionListener, WindowListener {

    private JTextArea resultsTextArea;
    private JScrollPane scroller;
    private JButton clearButton;

    private lwc controller;

    public LogFrame(int y, lwc controller) {

    	super("Log");
        addWindowListener(this);

        Container contentPane = getContentPane();

        resultsTextArea = new JTextArea("", 10, 20);
        resultsTextArea.setEditable(false);
        scroller = new JScrollPane(resultsTextArea);
                contentPane.add(scroller, BorderLayout.CENTER);

        clearButton = new JButton("Clear");
        clearButton.addActionListener(this);
        contentPane.add(clearButton, BorderLayout.PAGE_END);

        setSize(350, 200);
        // Left screen edge, 120 pixels below the given y; y=300 puts the top edge at 420.
        setLocation(0, y + 120);
        setVisible(false);

        this.controller = controller;
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Clear is the only registered action source, so any action wipes all text.
        resultsTextArea.setText("");
    }

    @Override
    public void windowActivated(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
    }

    @Override
    public void windowClosing(WindowEvent e) {
        // JFrame's default close operation hides the frame, so this keeps the controller's record
        // of visibility in step.
        controller.logInvisible();
    }

    @Override
    public void windowDeactivated(WindowEvent e) {
    }

    @Override
    public void windowDeiconified(WindowEvent e) {
    }

    @Override
    public void windowIconified(WindowEvent e) {
    }

    @Override
    public void windowOpened(WindowEvent e) {
    }

    public void changeVisibility() {
        if (isVisible()) {
            setVisible(false);
        }
        else {
            setVisible(true);
        }
    }

    public boolean getVisibility() {
        return isVisible();
    }

    public void addText(String text) {
        // No newline is added; callers supply their own line breaks.
        resultsTextArea.append(text);
    }
}
