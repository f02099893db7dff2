/*
 * Formats one log line, made of an optional timestamp, the level name and an optional class name
 * in front of the message, and writes it through a BufferedWriter that is flushed after every
 * call. Writers built from a File report that file's length, which LogManager uses for size-based
 * rolling. Writers built on System.out are marked as console, so finalize flushes them but does
 * not close the process's standard output.
 */
package gdi.gds.log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogWriter {
	
	private boolean printTime=true;
	private String dateFormat = "yyyyMMdd|HH:mm:ss_SSS";
	private File file=null;
	private boolean console=false;
    private BufferedWriter w;
    
    public LogWriter()
    {
    	buildWriter(System.out, -1);
    }
    
    public LogWriter(int bufferLength)
    {
    	buildWriter(System.out, bufferLength);
    }
    
    /**
     * A FileOutputStream is refused here, so every file-backed writer keeps its File and
     * getFileSize can report a length.
     */
    public LogWriter(OutputStream os) throws Exception
    {
    	if(os instanceof FileOutputStream)
    		throw new Exception("Please use the Constructor that ask for the File object as its parameter input 'LogWriter(File)'");
    	buildWriter(os, -1);
    }
    
    public LogWriter(OutputStream os,int bufferLength) throws Exception
    {
    	if(os instanceof FileOutputStream)
    		throw new Exception("Please use the Constructor that ask for the File object as its parameter input 'LogWriter(File)'");
    	buildWriter(os, bufferLength);
    }
    
    public LogWriter(File file) throws FileNotFoundException
    {
    	this.file=file;
    	buildWriter(new FileOutputStream(this.file), -1);

    }
    
    public LogWriter(File file,int bufferLength) throws FileNotFoundException
    {
    	this.file=file;
    	buildWriter(new FileOutputStream(this.file), bufferLength);
    }
    
    private void buildWriter(OutputStream os,int bufferLength)
    {
    	// Console is detected by identity with System.out; any other stream, even one that writes
    	// to standard output, is closed by finalize.
    	console = (System.out == os);
    	// Lengths below 1024, including the -1 passed by the constructors without a length, use
    	// BufferedWriter's default size.
    	if(bufferLength<1024)
    		w = new BufferedWriter ( new OutputStreamWriter(os) );
    	else
    		w = new BufferedWriter ( new OutputStreamWriter(os),bufferLength );
    		
    }
    
    public void setPrintTime(boolean isPrintTime)
    {
    	printTime=isPrintTime;
    }
    
    public boolean isPrintTime()
    {
    	return printTime;
    }
    
    /**
     * Returns 0 for stream writers, and File.length also gives 0 for a file that does not exist.
     */
    public long getFileSize()
    {
    	long size=0;
    	if(null!=file)
    		size=file.length();
    	return size;
    }
    
    public void writeln(LogLevel level, String classname, String msg)
    {
    	write(level, classname, msg+"\n");
    }
    
    /**
     * For level WARNING and classname Foo the line reads "[timestamp] WARNING:Foo --> " followed
     * by the message; the newline comes only from writeln or the caller. A null msg writes the
     * header alone.
     */
    public void write(LogLevel level, String classname, String msg)
    {
    	String header ="";
        if (printTime) {
      	    SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
      	    header="["+sdf.format(new Date())+"] ";
        }
        header += level.getLevel()+":";
        
        if (null != classname && classname.length() > 0) 
            header+=classname+" --> ";

        String content="";
        if (null == msg) {
        	content=header;
        } else {
        	content=header+msg;
        }
        
        try {
        	w.write(content, 0, content.length());
        	// Flushing on every call keeps the file length current for LogManager's size check, so
        	// the buffer never carries text from one call to the next.
        	w.flush();
        } catch (Exception e) {
            // Write errors are printed and dropped, so the caller is never told.
            e.printStackTrace();
        }
    }
    
    @Override
    public void finalize() {
        try {
            w.flush();
	        // Closing also closes the wrapped stream, so System.out, which the console constructors
	        // wrap, is only flushed and later console output still shows.
	        if(!console)
	        	w.close();
        } catch (Exception e){
            e.printStackTrace();
        }
    }

}
