/*
 * Named severity levels, each with a number; a lower number ranks as more important, so LogAgent
 * keeps a message when its value is at or below the minimum level's value.
 */
package gdi.gds.log;

public class LogLevel {

	public static final LogLevel INFO = new LogLevel("INFO", 2);
	public static final LogLevel WARNING = new LogLevel("WARNING", 1);
	public static final LogLevel SEVERE = new LogLevel("SEVERE", -1);
	public static final LogLevel ERROR = new LogLevel("ERROR", -2);
	public static final LogLevel SYSTEM = new LogLevel("SYSTEM", -777);
	
	
	private String levelName;
	private int levelValue;
	
	protected LogLevel(String levelName, int levelValue) {
		this.levelName = levelName;
		this.levelValue = levelValue;
	}
	
	public String getLevel()
	{
		return levelName;
	}
	
	public int getValue()
	{
		return levelValue;
	}
	
	/**
	 * Compares values only, so two levels with equal numbers match whatever their names; a null
	 * argument gives false through the caught exception.
	 */
	public boolean equals(LogLevel compareLevel)
	{
		try {
			return compareLevel.getValue()==getValue();
		} catch (Exception e) {
			return false;
		}
	}

}
