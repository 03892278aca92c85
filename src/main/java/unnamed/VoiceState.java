package unnamed;

public class VoiceState {
}
