/*
 * Shows a modal dialog that lists MidiPlayer.infos and lets the user pick the MIDI device stored
 * in MidiPlayer.dev. On opening, the list preselects the saved device, or the default sequencer if
 * that fails. Picking a device with no receivers raises an error box and blocks OK. OK saves the
 * choice, with the default sequencer stored as "-1", then calls MidiPlayer.setMIDIb.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiSystem;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class Setup extends JDialog implements ActionListener, ListSelectionListener {

    private JList<MidiDevice.Info> devs;
    /**
     * True while the current selection can't receive MIDI; OK refuses to close until this is false
     * again.
     */
    boolean wrongSet;
    JButton closeB;

    Setup() {
	// Modal with a throwaway frame as owner, so setVisible(true) below blocks until dispose()
	// runs.
	super(new JFrame(), "MIDI Setup", true);

	JPanel n = new JPanel();
	n.add(new JLabel("MIDI Devices"));
	add("North", n);

	MidiPlayer.setMIDIa();

	devs = new JList<MidiDevice.Info>();
	devs.setListData(MidiPlayer.infos);
	devs.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	devs.addListSelectionListener(this);
	add("Center", devs);
	// Must follow setListData, because it selects rows by index in that data.
	setSelectedDevice();

	JPanel s = new JPanel();
	closeB = new JButton("OK");
	closeB.addActionListener(this);
	s.add(closeB);
	add("South", s);

	pack();
	Dimension d = Toolkit.getDefaultToolkit().getScreenSize();
	// Centers the dialog; for example, a 1920-wide screen and a 300-wide dialog give x = 810.
	setLocation((d.width - this.getWidth()) / 2,
		(d.height - this.getHeight()) / 2);
	setBackground(Color.lightGray);
	setResizable(false);
	setVisible(true);
	// Reached only after the modal dialog has closed.
	getOwner().dispose();
    }

    public void actionPerformed(ActionEvent ae) {
	if (ae.getSource() == closeB) {
	    if (wrongSet == false) {
		// With nothing selected, the device set before stays.
		if (devs.getSelectedValue() != null) MidiPlayer.dev =devs.getSelectedValue().toString();
		// "-1" stands for the default sequencer
		if ((MidiPlayer.dev).equals(MidiPlayer.def_seq))
		    MidiPlayer.dev = "-1";
		MidiPlayer.setMIDIb();
		dispose();
	    }
	    else
		new MB2("MIDI Device Error",
		    "The selected MIDI Device is 'MIDI In' only." +
		    " Please reselct...");
	}
    }

    public void valueChanged(ListSelectionEvent evt) {
	if (!evt.getValueIsAdjusting()) {
	    if ((devs.getSelectedIndex() != -1)) {
		try {
		    MidiDevice dev =
			MidiSystem.getMidiDevice(MidiPlayer.infos[devs.getSelectedIndex()]);
		    if (dev.getMaxReceivers() == 0) {
			new MB2("MIDI Device Error",
				"The selected MIDI Device is 'MIDI In' only." +
				" Please reselct...");
			wrongSet = true;
		    } else {
			wrongSet = false;
		    }
		} catch (Exception e) {
		}
	    }
	}
    }

    private void setSelectedDevice(){
	int matched = 0;
	if (MidiPlayer.def_seq.equals(MidiPlayer.dev )) {
	    for (int i = 0; i < MidiPlayer.infos.length; i++) {
		if ((MidiPlayer.infos[i].toString()).equals(MidiPlayer.def_seq)) {
		    // The loop has no break, so among equal names the last one is selected.
		    devs.setSelectedIndex(i);
		    MidiPlayer.dev = "-1";
		    matched = 1;
		}
	    }
	} else {
	    for (int i = 0; i < MidiPlayer.infos.length; i++) {
		try {
		    if ((MidiPlayer.infos[i].toString()).equals(MidiPlayer.dev)) {
			MidiDevice dev =
			    MidiSystem.getMidiDevice(MidiPlayer.infos[i]);
			// A saved device with no receivers is not preselected, so the default-sequencer
			// fallback below applies.
			if (dev.getMaxReceivers() != 0) {
			    devs.setSelectedIndex(i);
			    matched = 1;
			}
		    }
		} catch (Exception e) {
		}
	    }
	}
	// fall back to the default sequencer
	if (matched == 0) {
	    // Without a default-sequencer entry, nothing is selected and MidiPlayer.dev stays as it
	    // was.
	    for (int i = 0; i < MidiPlayer.infos.length; i++) {
		if ((MidiPlayer.infos[i].toString()).equals(MidiPlayer.def_seq)) {
		    devs.setSelectedIndex(i);
		    MidiPlayer.dev = "-1";
		    matched = 1;
		}
	    }
	}
    }
}
