/*
 * Holds one log entry: a line number and class name as the place the entry refers to, a name, a
 * message and a trace text. All fields are package-private, so other classes in the domain package
 * can read them without the getters.
 */
package com.veltafen.cardiag.domain;

public class Log {

    int classLine;
    String className;
    String logName;
    String logMessage;
    String logTrace;

    public Log() {
    }

    /**
     * Copies the five values as given, with no null or range check; a no-argument form exists for
     * filling the entry through setters.
     */
    public Log(int classLine, String className, String logName, String logMessage, String logTrace) {
        this.classLine = classLine;
        this.className = className;
        this.logName = logName;
        this.logMessage = logMessage;
        this.logTrace = logTrace;
    }

    public int getClassLine() {
        return classLine;
    }

    public void setClassLine(int classLine) {
        this.classLine = classLine;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getLogName() {
        return logName;
    }

    public void setLogName(String logName) {
        this.logName = logName;
    }

    public String getLogMessage() {
        return logMessage;
    }

    public void setLogMessage(String logMessage) {
        this.logMessage = logMessage;
    }

    public String getLogTrace() {
        return logTrace;
    }

    public void setLogTrace(String logTrace) {
        this.logTrace = logTrace;
    }
}
