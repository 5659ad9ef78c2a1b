package de.peltezo.lib.model;

public class Participant {

    private String _participantIdentifier;

    private long _testerUntil;

    private Sample _sample;

    private Participant() {}

    public static Participant create() {
        return new Participant();
    }

    public void setParticipantIdentifier(String participantIdentifier) {
        _participantIdentifier = participantIdentifier;
    }

    public void setTesterUntil(long testerUntil) {
        _testerUntil = testerUntil;
    }

    public Sample getSample() {
        return _sample;
    }

    public void setSample(Sample sample) {
        _sample = sample;
    }
}
