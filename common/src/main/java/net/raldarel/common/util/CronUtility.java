/*
 * Reports whether a process matching the given name is running. It pipes the shell's full process
 * listing through grep and counts the matching lines.
 */
package net.raldarel.common.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

import org.apache.log4j.Logger;

public class CronUtility 
{
	private static Logger log = Logger.getLogger(CronUtility.class);
	
	public static boolean isProcessRunning(String processName)
	{
		boolean isRunning = false;
		
		// The process name is single-quoted so the shell treats it as one literal argument
		String[] cmd = {"/bin/sh",
				        "-c",
				        "ps -ewf | grep '" + String.valueOf(processName).replace("'", "'\\''") + "'"};
		Process process = null;
		try
		{
			process = Runtime.getRuntime().exec(cmd);
			 
			BufferedReader stdInput = new BufferedReader(new
	                 InputStreamReader(process.getInputStream()));
	
			String line = null;
			int count = 0;
			while((line = stdInput.readLine()) != null) 
			{
				// Any line containing "grep" is skipped, which also drops the grep command and the
				// shell running the pipeline from the count.
				if (!line.contains("grep"))
				{
					count++;
				}
			}
			
			// At least two remaining matches are needed, so a single matching line gives false and
			// two give true.
			isRunning = count > 1;
		}
		catch(IOException e)
		{
			log.error(e, e);
		}
		finally
		{
			// Closes the child's streams, the reader's included
			if (process != null)
			{
				process.destroy();
			}
		}
		
		return isRunning;
	}
}
