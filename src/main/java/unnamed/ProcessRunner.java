package unnamed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.util.StringTokenizer;

public class ProcessRunner implements Runnable
{
	private Process process;
	private int exitCode;
	/**
	 * The buffers are never cleared, so output of successive runs on one instance accumulates.
	 */
	private StringBuffer stdoutBuffer = new StringBuffer(1024);
	private StringBuffer stderrBuffer = new StringBuffer(512);
	private Thread waiterThread;

	public ProcessRunner()
	{
	}
	
	/** Splits a command line on whitespace and runs it.
	 * @param commandLine the command followed by its parameters.
	 * @return the exit code of the process.
	 * @throws IOException
	 */
	public int execute(String commandLine) throws IOException
	{
		// Tokens are counted first to size the array; splitting is on whitespace only, so quoted
		// arguments containing spaces are split apart.
		String[] command = new String[new StringTokenizer(commandLine).countTokens()];
		StringTokenizer tokenizer = new StringTokenizer(commandLine);
		int index = 0;
		while (tokenizer.hasMoreTokens())
			command[index++] = tokenizer.nextToken();
		return runProcess(command);
	}

	/** Runs a process and blocks until it finishes.
	 * @param command a list where the first element is the command
	 * 		and any additional elements are parameters.
	 * @return the exit code of the process.
	 * @throws IOException
	 */
	public synchronized int runProcess(String[] command) throws IOException
	{
		process = Runtime.getRuntime().exec(command);
		process.getOutputStream().close();
		
		// Handle stdout and stderr.
		Thread stdoutThread = new Thread(new StreamGobbler(process.getInputStream(), stdoutBuffer)); stdoutThread.setPriority(Thread.NORM_PRIORITY-1);
		Thread stderrThread = new Thread(new StreamGobbler(process.getErrorStream(), stderrBuffer)); stderrThread.setPriority(Thread.NORM_PRIORITY-1);
		stdoutThread.start();
		stderrThread.start();

		startWaiter();
		// Blocks until run() calls notify after the process has exited. An interrupt stops the
		// process and ends the wait with an InterruptedIOException.
		try { wait(); } catch (InterruptedException e) { kill(); Thread.currentThread().interrupt(); throw new InterruptedIOException(); }
		// Waits up to one second per reader so trailing output lands in the buffers; after that
		// the buffers may be incomplete.
		try { stdoutThread.join(1000); stderrThread.join(1000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }

		return exitCode;
	}
	
	protected void kill()
	{
		if (process != null)
			process.destroy();
	}

	/** Returns the stdout buffer.
	 * @return Returns the stdout buffer or null if empty.
	 */
	public String getStdout()
	{
		if (stdoutBuffer.length() == 0)
			return null;
		else
			return stdoutBuffer.toString();
	}
	
	/** Returns the stderr buffer.
	 * @return Returns the stderr buffer or null if empty.
	 */
	public String getStderr()
	{
		if (stderrBuffer.length() == 0)
			return null;
		else
			return stderrBuffer.toString();
	}

	private void startWaiter() 
	{
		waiterThread = new Thread(this);
		waiterThread.start();
	}

	/**
	 * Synchronized so notify() is called while holding the monitor that runProcess waits on.
	 */
	@Override
	public synchronized void run() 
	{
		try 
		{
			process.waitFor();
		} 
		catch (InterruptedException ie) 
		{
		}

		// provide an exit value to the main thread
		exitCode = -1;
		if (process != null)
			exitCode = process.exitValue();

		// wake up the main thread
		notify();
	}

	// inner class for reading process output and error streams
	class StreamGobbler implements Runnable 
	{
		private BufferedReader reader;
		private StringBuffer buffer;

		StreamGobbler(InputStream is, StringBuffer sb) 
		{
			reader = new BufferedReader(new InputStreamReader(is));
			buffer = sb;
		}

		@Override
		public void run() 
		{
			try 
			{
				String line;
				while ((line = reader.readLine()) != null)
					buffer.append(line+"\n");
			} 
			catch (IOException e) 
			{
			}
			finally
			{
				try { reader.close(); } catch (IOException e) {}
			}
		}
	}
	
	public static void runCommandLine(String[] args)
	{
		try
		{
			ProcessRunner pr = new ProcessRunner();
			int rc = pr.runProcess(args);
			System.out.println("rc: "+rc);
			System.out.println("stdout:\n"+pr.getStdout());
			System.out.println("stderr:\n"+pr.getStderr());
			System.out.println("Done");
		}
		catch (IOException e)
		{
			System.out.println("Can't exec: "+e.getMessage());
		}
	}

	public static void main(String[] args)
	{
		runCommandLine(args);
	}

} // class ProcessRunner
