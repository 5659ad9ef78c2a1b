package de.peltezo.lib.model;

/**
 * Texte und Zeiten der Einladung, wie sie der Server zur Stichprobe liefert.
 */
public class SampleConfiguration {

    private String _surveyUrl;

    private String _invitationTitle;

    private String _invitationText;

    private String _participateButtonText;

    private String _doNotParticipateButtonText;

    private String _optOutButtonText;

    private String _logoURL;

    private long _blockingTime;

    private SampleConfiguration() {}

    public static SampleConfiguration create() {
        return new SampleConfiguration();
    }

    public String getSurveyUrl() {
        return _surveyUrl;
    }

    public void setSurveyUrl(String surveyUrl) {
        _surveyUrl = surveyUrl;
    }

    public String getInvitationTitle() {
        return _invitationTitle;
    }

    public void setInvitationTitle(String invitationTitle) {
        _invitationTitle = invitationTitle;
    }

    public String getInvitationText() {
        return _invitationText;
    }

    public void setInvitationText(String invitationText) {
        _invitationText = invitationText;
    }

    public String getParticipateButtonText() {
        return _participateButtonText;
    }

    public void setParticipateButtonText(String participateButtonText) {
        _participateButtonText = participateButtonText;
    }

    public String getDoNotParticipateButtonText() {
        return _doNotParticipateButtonText;
    }

    public void setDoNotParticipateButtonText(String doNotParticipateButtonText) {
        _doNotParticipateButtonText = doNotParticipateButtonText;
    }

    public String getOptOutButtonText() {
        return _optOutButtonText;
    }

    public void setOptOutButtonText(String optOutButtonText) {
        _optOutButtonText = optOutButtonText;
    }

    public void setLogoURL(String logoURL) {
        _logoURL = logoURL;
    }

    public long getBlockingTime() {
        return _blockingTime;
    }

    public void setBlockingTime(long blockingTime) {
        _blockingTime = blockingTime;
    }
}
