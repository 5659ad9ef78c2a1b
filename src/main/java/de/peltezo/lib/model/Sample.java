/*
 * Plain holder for a sample: its identifier, an active flag and its configuration. Instances come
 * only from create(), starting with an empty identifier, inactive and with no configuration until
 * the setters are called.
 */
package de.peltezo.lib.model;

public class Sample {

    private String _sampleIdentifier;

    private boolean _isActive;

    private SampleConfiguration _sampleConfiguration;

    /**
     * Private so instances are made only through create(); the identifier starts empty rather than
     * null.
     */
    private Sample() {
        _sampleIdentifier = "";
    }

    public static Sample create() {
        return new Sample();
    }

    public String getSampleIdentifier() {
        return _sampleIdentifier;
    }

    public void setSampleIdentifier(String sampleIdentifier) {
        _sampleIdentifier = sampleIdentifier;
    }

    public boolean isActive() {
        return _isActive;
    }

    public void setIsActive(boolean isActive) {
        _isActive = isActive;
    }

    public SampleConfiguration getSampleConfiguration() {
        return _sampleConfiguration;
    }

    public void setSampleConfiguration(SampleConfiguration sampleConfiguration) {
        _sampleConfiguration = sampleConfiguration;
    }
}
