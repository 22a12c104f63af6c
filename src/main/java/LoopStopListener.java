/*
 * Counts marker meta events during playback and stops MidiPlayer's shared sequencer when the count
 * reaches the part loop count plus one.
 */
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;

class LoopStopListener implements MetaEventListener {
	int rounds;
	final MidiPlayer ms;

	LoopStopListener(MidiPlayer m){
		ms=m;
		rounds=0;
	}

	public void meta(MetaMessage meta) {
		if (meta.getType()==6){
			rounds++;
			System.out.println(MidiPlayer.getLoopCount()+"/"+rounds);
			if (rounds==MidiPlayer.getLoopCount()+1){
				MidiPlayer.seq.stop();
			}
		}
	}
}
