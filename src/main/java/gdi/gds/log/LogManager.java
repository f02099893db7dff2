/*
 * Sets up file logging for one LogAgent key: the constructor checks the target directory, opens a
 * first timestamped file and registers a writer for it with the agent. Run on its own thread, the
 * instance polls the agent's writers once per roll interval; when one has reached the maximum
 * size, it removes that writer, which closes it, and opens a fresh file. createNewLogFile keeps
 * the names of the newest fileCount files in a sliding list and deletes the oldest one when a new
 * file would go past that count. finalize stops the polling loop and closes every writer
 * registered under the key.
 */
package gdi.gds.log;

import java.io.BufferedWriter;
import java.io.File;
import java.net.InetAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

public class LogManager implements Runnable {
    
    /**
     * The accepted filenamePattern values; the constructor replaces any other value with
     * PATTERN_DATE_LONG.
     */
    public static final String PATTERN_DATE_LONG = "DATE_LONG";
    public static final String PATTERN_TIME_MILLISEC  = "TIME_MILLISEC";
    
    
    //parameters
    private int logMaxSize=0;
    /**
     * How many names logFileList holds now, which is also the slot the next file name is stored
     * in.
     */
    private int currentLogFileCreated=0;
    private int logFilesToBeUsed=1;
    private String logFilePath=null;
    private String filenamePrefix=getHostName();
    private String filenameSuffix=".log";
    private String filenamePattern=PATTERN_DATE_LONG;
    private String completeFileName;
    private int logBufferSize=1024;
    /**
     * Holds milliseconds once the constructor has converted its seconds argument; getLogRollTime
     * divides by 1000 again.
     */
    private int logRollTime=60;
    private String dateLongPattern = "yyyy_MM_dd_@_HH_mm_ss";
    
    private String [] logFileList;
    /**
     * Volatile, so when finalize clears it on another thread, the run loop ends after its current
     * sleep.
     */
    private volatile boolean rolling=true;
    private String logID;
    
    private File currentLogFile;
    private BufferedWriter writer;
    
    
    //do-it-all functions
    public String getHostName()
    {
        // Any failure to resolve the local host gives UNKNOWN_HOST, which is also the prefix until
        // a constructor sets one.
        try {
        	return InetAddress.getLocalHost().getHostName();
        } catch (Exception e) {
            return "UNKNOWN_HOST";
        }
    }
    
    public LogManager(String logID, String logFilePath,String filenamePrefix,String filenameSuffix, String filenamePattern, int logBufferSize, int logMaxSize,int fileCount, int rollingTimeInSec) throws NullPointerException,Exception
    {
    	// Delegates with ERROR as the minimum level, so only ERROR and SYSTEM messages pass the
    	// agent's filter.
    	this(logID,logFilePath,filenamePrefix,filenameSuffix,filenamePattern,logBufferSize,logMaxSize,fileCount,rollingTimeInSec,LogLevel.ERROR);
    }
    
    public LogManager(String logID, String logFilePath,String filenamePrefix,String filenameSuffix, String filenamePattern, int logBufferSize, int logMaxSize,int fileCount, int rollingTimeInSec,LogLevel minLevel) throws NullPointerException,Exception
    {
    	this.logID=logID;
    	this.logFilePath=logFilePath;
    	this.filenamePrefix=filenamePrefix;
    	this.filenameSuffix=filenameSuffix;
    	// An unknown pattern, such as null or "DATE", falls back to PATTERN_DATE_LONG, so
    	// buildFileName gets one of the two known patterns.
    	if(PATTERN_DATE_LONG.equals(filenamePattern)||PATTERN_TIME_MILLISEC.equals(filenamePattern))
    		this.filenamePattern=filenamePattern;
    	else
    		this.filenamePattern=PATTERN_DATE_LONG;
    	this.logBufferSize=logBufferSize;
    	
        // A size below 1 becomes 0. logFileList holds the names of the kept files, one slot per
        // file, and none when the count is below 1 (no limit).
        if(logMaxSize<1)
        	this.logMaxSize=0;
        else
        {
        	this.logMaxSize=logMaxSize;
        }
    	this.logFilesToBeUsed=fileCount;
    	logFileList=new String[Math.max(fileCount,0)];
    	// Seconds become milliseconds for Thread.sleep: 60 becomes 60000.
    	this.logRollTime=rollingTimeInSec*1000;
    	// Sets the level on the agent shared under logID, so it governs every writer registered
    	// under that key, not only this manager's files.
    	setMinLogLevel(minLevel);
    	
    	// The directory must exist and be writable before the first file is opened; a failed check
    	// throws out of the constructor before any file is created.
    	checkRequirements();
    	createNewLogFile();
    }
    
    public String getLogFilePath()
    {
    	return logFilePath;
    }
    
    public String getLogFilePrefix()
    {
    	return filenamePrefix;
    }
    
    public String getLogFileSuffix()
    {
    	return filenameSuffix;
    }
    
    public String getLogFilePattern()
    {
    	return filenamePattern;
    }
    
    public int getLogBuffer()
    {
    	return logBufferSize;
    }
    
    public int getLogFileMaxSize()
    {
    	return logMaxSize;
    }
    
    public int getLogFileNumber()
    {
    	return logFilesToBeUsed;
    }
    
    
    public int getLogRollTime()
    {
    	return logRollTime/1000;
    }
    
    
    public void setMinLogLevel(LogLevel level)
    {
    	LogAgent.getInstance(logID).setMinLogLevel(level);
    }
    
    public LogLevel getMinLogLevel()
    {
    	return LogAgent.getInstance(logID).getMinLogLevel();
    }

	/**
	 * Loops until finalize clears rolling; each pass checks a snapshot of the agent's writers and
	 * then sleeps for the roll interval.
	 */
	public void run() {
		LogAgent la = LogAgent.getInstance(logID);
		while(rolling)
		{
			// roll over to a new file once a writer's file reaches the maximum size
			ArrayList<LogWriter> list = la.copyWriters();
			for(LogWriter writer : list)
			{
				// Locks the writer just as LogAgent.write does, so a writer is not closed in the
				// middle of a message; the copied list lets removeWriter change the live list
				// during this loop.
				synchronized(writer)
				{
					// getFileSize reads the file length, which is current because LogWriter
					// flushes after each message. Stream writers report 0, so with a positive
					// maximum only file writers roll.
					if(writer.getFileSize()>=logMaxSize)
					{
						la.removeWriter(writer);
						createNewLogFile();
					}
				}
			}

			try {
				// An interrupt only cuts one wait short; the loop continues until rolling is
				// false.
				Thread.sleep(logRollTime);
			} catch (InterruptedException e) {
			}
		}
	}
    

    
    private void checkRequirements() throws NullPointerException {
        // The lock is the class object of System.out, which every LogManager shares, so
        // constructors on different threads run these checks and create directories one at a time.
        synchronized (System.out.getClass()) {
            
            if (null == logFilePath) {
                throw new NullPointerException("Log Path is null!");
            }
            
            if (null == filenamePrefix) {
                throw new NullPointerException("Filename Prefix is null!");
            }
            
            if (null == filenameSuffix) {
            	filenameSuffix="";
            }

            if (null == filenameSuffix) {
            	filenamePattern="";
            }
            
            File f = new File(logFilePath);
            
            if (!f.exists()) {
                if (!f.mkdirs()) {
                    // Each failed directory check, including a missing write permission, is
                    // reported to the caller as a NullPointerException.
                    throw new NullPointerException(
                    "Log file path did not exist and could not be created; " + f.getAbsolutePath());
                }
            }
            
            if (!f.isDirectory()) {
                throw new NullPointerException("Log file path is not a directory; " + f.getAbsolutePath());
            }
            
            if (!f.canWrite()) {
                throw new NullPointerException("Log file path; can not write to the path " + f.getAbsolutePath());
            }
            
        }
    }
    
    /**
     * Joins path, "/", prefix, an optional timestamp and suffix: with path "logs", prefix "try",
     * PATTERN_TIME_MILLISEC and ".log", the result is "logs/try" followed by the current
     * millisecond count and ".log".
     */
    private String buildFileName(String filePath, String filePrefix, String filePattern, String fileSuffix) throws Exception {
    	String lang = System.getProperty("user.language");
    	String country = System.getProperty("user.country");
        // An empty or missing user.country falls back to user.region, or to the language alone,
        // for the date format locale.
        if (null == country || country.length() <= 0) {
            	// Some runtimes put the country in user.region; if neither property is set, the
            	// locale is built from the language alone.
            	country = System.getProperty("user.region", "");
        }
        Locale loc = new Locale(lang,country);

        String fileName = "";

        fileName = filePath + "/" + filePrefix;
        
        if (null != filePattern) {

            Calendar calendar = Calendar.getInstance();

            if (PATTERN_DATE_LONG.equals(filePattern)) {

                // Produces text of the form yyyy_MM_dd_@_HH_mm_ss in the user's locale, so two
                // files created within the same second get the same name.
                SimpleDateFormat sdf = new SimpleDateFormat(dateLongPattern, loc);
                fileName += sdf.format(calendar.getTime());

            }
            else if(PATTERN_TIME_MILLISEC.equals(filePattern))
            {
            	fileName +=System.currentTimeMillis();
            }
            else{
            	throw new Exception("Please select pattern from the LogManager pattern constant!");
            }

        }
        
        fileName += fileSuffix;
        
        return fileName;
    }
    
    /**
     * Opens a writer on a newly named file and registers it with the agent, then records the name
     * in the rotation list, deleting the oldest file first if the list is full.
     */
    public final void createNewLogFile() {
    	LogAgent la = LogAgent.getInstance(logID);
        
        try {
        	completeFileName=buildFileName(logFilePath, filenamePrefix, filenamePattern, filenameSuffix);
        	File file = new File(completeFileName);
            la.addWriter(new LogWriter(file,logBufferSize));

            // This goes through the agent's level filter: under the default ERROR minimum, INFO (2
            // > -2) is dropped, so the line appears only when the minimum is INFO.
            la.writeln(LogLevel.INFO, this.getClass().getName(), "Opened new log file: " + completeFileName);
        } catch (Exception e) {
        	// If buildFileName itself failed, completeFileName still holds the previous file's
        	// name, or null before any file was opened.
        	String errorMsg = "Cannot create log file: " + completeFileName;
            
            // don't sout if other output writer configured.
            if (la.getAllWriters().size() >= 1) {
                // Reports the failure through the writers that are already registered, instead of
                // on standard output.
                try {
                	la.writeln(LogLevel.WARNING,this.getClass().getName(),errorMsg);
                } catch (Exception ex) {
                     ex.printStackTrace();
                }
            } else {
                // no other output writer, just print with system.out.println
                System.out.println(errorMsg);
            }
            e.printStackTrace();
        }
        
        try {
            // if file count exceed specified limit remove oldest file
	        if (logFilesToBeUsed>0 && currentLogFileCreated == logFilesToBeUsed) {
			
    		   // With fileCount 3, the first three files fill slots 0 to 2 and the counter reaches
    		   // 3; on the fourth call slot 0 is deleted, the names shift left, the counter drops
    		   // to 2 and the new name goes into slot 2.
    		   File remLogFile = new File(logFileList[0]);
    		   // The oldest name is dropped even if its file is already gone.
    		   remLogFile.delete();
    		   currentLogFileCreated--;
    		   for(int i=1; i<logFileList.length; i++){
    		      logFileList[i-1] = logFileList[i];
    		   }
    		   logFileList[logFileList.length - 1] = "";
	        } 
        } catch(Exception e) {
           // Log an error in the current log file... notifying a non-removed file.
           try {
              //OLD LOG FILE COULD NOT BE REMOVED!!!
	      	  la.writeln(LogLevel.WARNING,this.getClass().getName(), "Cannot remove log file: " + logFileList[0]);
           } catch(Exception ex) {
              ex.printStackTrace();
           }
           e.printStackTrace();
        }
        
        // With a count below 1 the list has no slots, so no name is stored and no file is ever
        // deleted; only the counter grows.
        if(logFilesToBeUsed>0)
        	logFileList[currentLogFileCreated]=completeFileName;
        currentLogFileCreated++;
    }
    
    @Override
    public void finalize() {
    	// Stops rolling and closes the writers; finalize can be called directly, without waiting
    	// for garbage collection.
    	LogAgent la = LogAgent.getInstance(logID);
        
        try {
        	
        	rolling=false;
        	
        	ArrayList<LogWriter> list = la.copyWriters();
			// Closes every writer registered under logID, including ones added by other callers,
			// such as a console writer, which is only flushed.
			for(LogWriter writer : list)
			{
				synchronized(writer)
				{
					la.removeWriter(writer);
				}
			}

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    
    public static void main(String[] args) {
    	// Demonstrates the setup: a console writer under key "TEST", then a manager writing files
    	// of at most 1000 bytes, keeping three of them.
    	LogAgent la = LogAgent.getInstance("TEST");
    	LogWriter writer;
        try {
        	
        	// Because the console writer is registered before the manager, every line goes to
        	// System.out as well as to the file.
        	writer=new LogWriter();
        	la.addWriter(writer);

            LogManager manager = new LogManager(
            	"TEST",
                "c:/temp/trylog",
                "try",
                ".log",
                PATTERN_TIME_MILLISEC,
                1024,
                1000,
                3,
                60,//seconds
                LogLevel.INFO
            );

            la.writeln(LogLevel.INFO, "Try 1", "Log daemon loaded.");
            la.writeln(LogLevel.INFO, "Try 2", "Log daemon loaded.");
            
           
            
            //use multi-thread (parallel) processing
            Thread daemon = new Thread(manager);
            daemon.start();
            
            // System.exit ends the JVM right after the rolling thread starts, so that thread never
            // rolls a file.
            System.exit(0);
            
        } catch (Exception e) {
            System.out.println("Caught an error: ");
            e.printStackTrace();
        }
    }

}
