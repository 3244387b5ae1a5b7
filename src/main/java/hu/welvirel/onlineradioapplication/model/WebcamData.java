package hu.welvirel.onlineradioapplication.model;

/**
 * The get-webcam response. No field is read by the app yet.
 */
public class WebcamData {
}
