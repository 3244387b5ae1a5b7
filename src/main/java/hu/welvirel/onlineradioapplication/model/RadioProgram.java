package hu.welvirel.onlineradioapplication.model;

/**
 * One entry of the programme guide (get-radio-program-guide). No field is read by the app yet.
 */
public class RadioProgram {
}
