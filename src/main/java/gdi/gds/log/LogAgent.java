package gdi.gds.log;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Keeps one LogAgent per key in a static pool. Every caller that asks for the same key shares the
 * same writers and minimum level.
 */
public class LogAgent{ //Singleton with an ObjectPool
	
	private ArrayList<LogWriter> writers=new ArrayList<LogWriter>();

	private static HashMap< String , LogAgent > agentPool = new HashMap<String , LogAgent>(1);
	/**
	 * The default minimum is ERROR (-2), so only ERROR and SYSTEM messages pass until the level is
	 * changed.
	 */
	private LogLevel printLevel=LogLevel.ERROR;

	private LogAgent() {
		
	}

	/**
	 * The first request for a key creates and registers its agent. Later requests with that key
	 * return the same instance.
	 */
	public synchronized static LogAgent getInstance(String key)
	{

		LogAgent agent = agentPool.get(key);
		if (null == agent)
		{
			synchronized(agentPool)
			{
				if (null == agentPool.get(key))
				{
					//second checking
					agent = new LogAgent();
					agentPool.put(key, agent);
				}
			}
		}

		return agent;

	}
    
	/**
	 * Drops the key from the pool. Writers held by that agent are left open.
	 */
	public synchronized static void killInstance(String key)
	{
		LogAgent agent = null;
		if (null != (agent = agentPool.get(key)))
		{
			synchronized(agentPool)
			{
				if (null != (agent = agentPool.get(key)))
				{
					agentPool.remove(key);
				}
			}
		}
    }
    
    //methods
    public synchronized void addWriter(LogWriter lw)
    {
    	writers.add(lw);
    }
    
    /**
     * The writer is flushed and closed before it is dropped, so it cannot be used for output
     * afterwards. A console writer is only flushed.
     */
    public synchronized void removeWriter(LogWriter lw)
    {
    	lw.finalize();
    	writers.remove(lw);
    }
    
    /**
     * Returns the live list, which is empty until the first writer is added.
     */
    public ArrayList<LogWriter> getAllWriters()
    {
    	return writers;
    }
    
    /**
     * Returns a copy taken under the agent's lock, so it can be walked while other threads add and
     * remove writers.
     */
    synchronized ArrayList<LogWriter> copyWriters()
    {
    	return new ArrayList<LogWriter>(writers);
    }
    
    public void setMinLogLevel(LogLevel logLevel)
    {
    	printLevel = logLevel;
    }
    
    public LogLevel getMinLogLevel()
    {
    	return printLevel;
    }
    
    /**
     * These level helpers append a newline. write(String) does not.
     */
    public void info(String msg)
    {
    	write(LogLevel.INFO, "", msg+"\n");
    }

    public void info(String classname,String msg)
    {
    	write(LogLevel.INFO, classname, msg+"\n");
    }
    
    public void warning(String msg)
    {
    	write(LogLevel.WARNING, "", msg+"\n");
    }

    public void warning(String classname,String msg)
    {
    	write(LogLevel.WARNING, classname, msg+"\n");
    }
    
    public void severe(String msg)
    {
    	write(LogLevel.SEVERE, "", msg+"\n");
    }
    
    public void severe(String classname,String msg)
    {
    	write(LogLevel.SEVERE, classname, msg+"\n");
    }
    
    public void error(String msg)
    {
    	write(LogLevel.ERROR, "", msg+"\n");
    }
    
    public void error(String classname,String msg)
    {
    	write(LogLevel.ERROR, classname, msg+"\n");
    }
    
    public void system(String msg)
    {
    	write(LogLevel.SYSTEM, "", msg+"\n");
    }
    
    public void system(String classname,String msg)
    {
    	write(LogLevel.SYSTEM, classname, msg+"\n");
    }
    
    public void writeln(String msg)
    {
    	write(LogLevel.INFO, "", msg+"\n");
    }
    
    public void write(String msg)
    {
    	write(LogLevel.INFO, "", msg);
    }
    
    public void writeln(LogLevel level,String classname,String msg)
    {
    	write(level, classname, msg+"\n");
    }
    
    public void write(LogLevel level,String classname,String msg)
    {
    	// lower value means more important; skip anything less important than the minimum level
    	if(level.getValue()>printLevel.getValue())return;
    	
    	// Each writer is locked while it writes, so the rolling thread in LogManager cannot swap
    	// it out mid-message.
    	for(LogWriter writer : copyWriters())
    	{
    		synchronized(writer)
    		{
    			writer.write(level, classname, msg);
    		}
    	}
    }
}
