/*
 * Offers two MIDI devices through the javax.sound.midi provider interface: one whose receivers
 * write each short message to standard output, and one with transmitters only.
 */
import java.util.ArrayList;
import java.util.List;

import javax.sound.midi.MidiDevice;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiUnavailableException;
import javax.sound.midi.Receiver;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Transmitter;
import javax.sound.midi.spi.MidiDeviceProvider;

/**
 * Stand-in for a MIDI port, for machines with no sound card: not part of the player.
 * "Stub MIDI Out" takes any number of receivers, and each prints every ShortMessage it is sent
 * to standard output as "command channel data1 data2". "Stub MIDI In" only has transmitters,
 * which send nothing.
 */
public class StubMidiDeviceProvider extends MidiDeviceProvider {

	static class Info extends MidiDevice.Info {
		Info(String name){
			super(name, "Stub", "MIDI device stand-in", "1.0");
		}
	}

	static final Info OUT=new Info("Stub MIDI Out");
	static final Info IN=new Info("Stub MIDI In");
	static final StubDevice outDev=new StubDevice(OUT);
	static final StubDevice inDev=new StubDevice(IN);

	public MidiDevice.Info[] getDeviceInfo(){
		return new MidiDevice.Info[]{OUT, IN};
	}

	public MidiDevice getDevice(MidiDevice.Info info){
		// Devices are matched by identity, and each call returns the same shared instance.
		if (info==OUT) return outDev;
		if (info==IN) return inDev;
		throw new IllegalArgumentException("Unknown device: "+info);
	}

	static class StubDevice implements MidiDevice {
		final Info info;
		boolean open;
		final List<Receiver> receivers=new ArrayList<Receiver>();
		final List<Transmitter> transmitters=new ArrayList<Transmitter>();

		StubDevice(Info i){
			info=i;
		}

		public MidiDevice.Info getDeviceInfo(){ return info; }
		public void open(){ open=true; }
		/**
		 * close only clears the flag; receivers already handed out keep printing, and their own
		 * close does nothing, whereas a JDK device closes its receivers when it is closed.
		 */
		public void close(){ open=false; }
		public boolean isOpen(){ return open; }
		public long getMicrosecondPosition(){ return -1; }
		public int getMaxReceivers(){ return info==OUT ? -1 : 0; }
		public int getMaxTransmitters(){ return info==IN ? -1 : 0; }

		public Receiver getReceiver() throws MidiUnavailableException {
			// getReceiver does not check open, so it works on a device that was never opened.
			if (info!=OUT) throw new MidiUnavailableException(info+" has no receivers");
			Receiver r=new Receiver(){
				public void send(MidiMessage m, long timeStamp){
					if (m instanceof ShortMessage){
						ShortMessage s=(ShortMessage)m;
						System.out.println(s.getCommand()+" "+s.getChannel()+" "+s.getData1()+" "+s.getData2());
					}
				}
				public void close(){}
			};
			receivers.add(r);
			return r;
		}

		public List<Receiver> getReceivers(){ return receivers; }

		public Transmitter getTransmitter() throws MidiUnavailableException {
			if (info!=IN) throw new MidiUnavailableException(info+" has no transmitters");
			Transmitter t=new Transmitter(){
				Receiver rec;
				public void setReceiver(Receiver r){ rec=r; }
				public Receiver getReceiver(){ return rec; }
				public void close(){}
			};
			transmitters.add(t);
			return t;
		}

		public List<Transmitter> getTransmitters(){ return transmitters; }
	}
}
