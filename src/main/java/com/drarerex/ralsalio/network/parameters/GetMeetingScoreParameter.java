/*
 * Holds the rating of one meeting, keyed by its sysId: four integer scores for audio, video,
 * writing and collaboration, plus free-text feedback. toString prints every field in declaration
 * order.
 */
package com.drarerex.ralsalio.network.parameters;

public class GetMeetingScoreParameter {

    /**
     * Identifies the rated meeting; a null id prints as null in toString.
     */
    private String meetingSysId;
    /**
     * The scores are plain ints with no range check, so any value, negative ones included, is kept
     * as given, and an unset score is 0.
     */
    private int audioScore;
    private int videoScore;
    private int writeScore;
    private int collaborativeScore;
    /**
     * Stays null unless setFeedback is called.
     */
    private String feedback;

    public int getAudioScore() {
        return audioScore;
    }

    public int getCollaborativeScore() {
        return collaborativeScore;
    }

    public String getFeedback() {
        return feedback;
    }

    public String getMeetingSysId() {
        return meetingSysId;
    }

    public int getVideoScore() {
        return videoScore;
    }

    public int getWriteScore() {
        return writeScore;
    }

    public void setAudioScore(int audioScore) {
        this.audioScore = audioScore;
    }

    public void setCollaborativeScore(int collaborativeScore) {
        this.collaborativeScore = collaborativeScore;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setMeetingSysId(String meetingSysId) {
        this.meetingSysId = meetingSysId;
    }

    public void setVideoScore(int videoScore) {
        this.videoScore = videoScore;
    }

    public void setWriteScore(int writeScore) {
        this.writeScore = writeScore;
    }

    @Override
    public String toString() {
        return "GetMeetingScoreParameter{" +
                "meetingSysId='" + meetingSysId + '\'' +
                ", audioScore=" + audioScore +
                ", videoScore=" + videoScore +
                ", writeScore=" + writeScore +
                ", collaborativeScore=" + collaborativeScore +
                ", feedback='" + feedback + '\'' +
                '}';
    }
}
