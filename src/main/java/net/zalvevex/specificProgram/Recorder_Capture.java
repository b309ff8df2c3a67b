/*
 * Defines start and stop hooks that do nothing until a subclass overrides them.
 */
package net.zalvevex.specificProgram;

public class Recorder_Capture {
    public void start() {  
    }
    
    public void stop()
    {
    }
}
