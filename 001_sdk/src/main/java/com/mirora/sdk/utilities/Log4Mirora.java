/*
 * Buffers the SDK's own diagnostic entries in a static list and appends them to a text file in
 * batches. logToFile adds entries only outside production mode. flushLocalLog moves the whole
 * buffer out under a lock and hands it to writeLogs. writeLogs applies the size cap from
 * ConfigurationManager and then writes one line per entry. The file path is resolved once and then
 * cached.
 */
package com.mirora.sdk.utilities;

import com.mirora.sdk.api.MiroraSDK;
import com.mirora.sdk.api.Severity;
import com.mirora.sdk.businessLogic.ConfigurationManager;
import com.mirora.sdk.dal.LogEntry;

import java.io.BufferedInputStream;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Static internal logger for the SDK itself. Entries collect in memory and reach MiroraSDK.log
 * only when flushLocalLog runs.
 */
public class Log4Mirora {
	private final static String LOG_FILE_NAME = "MiroraSDK.log";
	/**
	 * Keeps the copy and the clear in flushLocalLog together against adds from logToFile. The
	 * synchronized list alone does not, and an entry added between the two steps would be lost.
	 */
	private static Object _bufferLock = new Object();
	private static List<LogEntry> _buffer = Collections.synchronizedList(new ArrayList<LogEntry>());

	private static String _fileFullPath;
	private final static int CONVERSION_RATE_TO_BYTES = 1024;

	private final static String CLASS_NAME = "Log4Mirora";

	private Log4Mirora() {

	}

	public static String getFileFullPath() {
		if (_fileFullPath == null || _fileFullPath == "") {
			_fileFullPath = getLogFileFullPath();
		}
		return _fileFullPath;
	}

	//#region Public Methods
	public static void flushLocalLog() {
		// Checks the size without the lock as a cheap early exit. Entries added after this check
		// wait for the next flush.
		if (_buffer.size() > 0) {
			List<LogEntry> tempBuffer = new ArrayList<LogEntry>();

			synchronized (_bufferLock) {
				tempBuffer.addAll(_buffer);
				_buffer.clear();
			}

			// Writes the file outside the lock, so logToFile callers are not blocked during file
			// I/O.
			writeLogs(tempBuffer);
		}
	}
	//#endregion

	public static void logToFile(Severity severity, String className, String methodName, String logText) {
		if (!ConfigurationManager.getValues().getIsProductionMode()) {

			LogEntry logEntry = new LogEntry(new Date().getTime(),
					String.valueOf(UtilityMethods.getThreadID()),
					severity,
					"MIRORA",
					className,
					methodName,
					logText);
			synchronized (_bufferLock) {
				_buffer.add(logEntry);
			}
		}
	}

	public static boolean writeLogs(List<LogEntry> logEntries) {
		FileWriter fileWriter = null;
		try {
			File file = new File(getFileFullPath());
			// The cap is kilobytes times 1024, and it is checked before writing, so the file can
			// exceed it by one batch. With a limit of 512, deletion happens once the file is over
			// 524,288 bytes. That batch is dropped, and the Info message goes into the buffer for
			// a later flush.
			if (file.exists() && file.length() > ConfigurationManager.getValues()
					.getInnerLogFileMaxSizeInKiloBytes() * CONVERSION_RATE_TO_BYTES) {
				logEntries.clear(); // We don't want the cached buffer to be filled either
				file.delete();
				logToFile(Severity.Info, CLASS_NAME, "WriteLogs",
						"Local SDK log file exceeds maximum defined BYTE limit of: "
								+ (ConfigurationManager.getValues().getInnerLogFileMaxSizeInKiloBytes()
										* CONVERSION_RATE_TO_BYTES)
								+ " ->local log file was be deleted, a new one will be created instead");
			} else {
				if (!file.exists()) {
					// This message is buffered, not added to the current batch, so it reaches the
					// file on a later flush.
					logToFile(Severity.Info, CLASS_NAME, "WriteLogs",
							"Creating log file for the first time in the location: " + getFileFullPath());
					file.createNewFile();
				}

				if (file.exists() && file.length() > ConfigurationManager.getValues()
						.getInnerLogFileMaxSizeInKiloBytes() * CONVERSION_RATE_TO_BYTES) {
					logEntries.clear(); // We don't want the cached buffer to be filled either
					logToFile(Severity.Warning, CLASS_NAME,"WriteLogs",
							"Altough a new Local SDK log file should have been created (or was created) due to exceeding it;s size limit, it still exceeds maximum defined BYTE limit of: "
									+ (ConfigurationManager.getValues().getInnerLogFileMaxSizeInKiloBytes()
											* CONVERSION_RATE_TO_BYTES)
									+ " ->New local log entries will not be writen to log file");
				} else {
					// Opens the file in append mode so earlier lines are kept.
					fileWriter = new FileWriter(file.getPath(), true);
					BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);

					StringBuilder sb = new StringBuilder();
					
					// Each line records only the time of day, not the date.
					DateFormat formatter = new SimpleDateFormat("HH:mm:ss:SSS");
					
					for (LogEntry logEntry : logEntries) {
						sb.append(formatter.format(new Date(logEntry.getTimestamp())));
						sb.append(", ");
						// Maps the stored level back to the enum by position: level 1 gives the
						// first constant and level 3 the third. A level outside 1..values().length
						// throws, and the catch then returns false.
						sb.append(Severity.values()[logEntry.getSeverity()-1].name());
						sb.append(", ");
						sb.append(logEntry.getClassName());
						sb.append(", ");
						sb.append(logEntry.getMethodName());
						sb.append(", ");
						// Removes tabs, newlines and carriage returns so each entry stays on one
						// line. A null text throws and fails the whole batch.
						sb.append(logEntry.getText().replaceAll("\t|\n|\r", ""));
						sb.append(", ");
						sb.append(logEntry.getThreadId());
						sb.append("\r\n");
					}
					

					bufferedWriter.write(sb.toString());
					// Closing the buffered writer flushes the text. The finally block then closes
					// the underlying writer again, which does nothing more.
					bufferedWriter.close();
				}
			}

			return true;
		} catch (Exception ex) {
			// Any failure returns false. flushLocalLog has already removed these entries from the
			// buffer, so they are not retried.
			return false;
		} finally {
			try {
				if (fileWriter != null) {
					fileWriter.close();
				}
			} catch (IOException ex) {
			}
		}
	}

	private static void removeLines() throws IOException, FileNotFoundException {
		try {
			//Used to remove a quarter of the logs
			int count = countLines(getFileFullPath());	        
			RandomAccessFile raf = new RandomAccessFile(getFileFullPath(), "rw");
			FileChannel fileChannel = raf.getChannel();

			// Skips a quarter of the lines, rounded down: 100 lines skips 25, and 3 lines skips
			// none because 3/4 is 0.
			for(int i=0;i<count/4;i++)
				raf.readLine();

			// Store the rest of the lines from pointer forward.
			raf.seek(raf.getFilePointer());
			int len = (int) (raf.length() - raf.getFilePointer());
			byte[] bytearr =new byte[len];
			raf.readFully(bytearr, 0, len);
			// Truncating to 0 also moves the shared file position to 0, so the kept bytes are
			// written from the start.
			fileChannel.truncate(0);	        
			raf.write(bytearr, 0, len);
			
			raf.close();
		} catch (Throwable e) {
			throw e;
		}
	}

	private static int countLines(String filename) throws IOException {
		InputStream is = new BufferedInputStream(new FileInputStream(filename));
		try {
			byte[] c = new byte[1024];
			int count = 0;
			int readChars = 0;
			boolean empty = true;
			while ((readChars = is.read(c)) != -1) {
				empty = false;
				for (int i = 0; i < readChars; ++i) {
					if (c[i] == '\n') {
						++count;
					}
				}
			}
			// Counts '\n' bytes. A non-empty file with none counts as one line, and an empty file
			// counts as zero; for "a\nb" the result is 1.
			return (count == 0 && !empty) ? 1 : count;
		} finally {
			is.close();
		}
	}

	private static String getLogFileFullPath()
	{
		try
		{
			String miroraFolderFullPath = MiroraSDK.getMiroraLoggingFolderFullPath();
			if (miroraFolderFullPath == null || miroraFolderFullPath.isEmpty())
			{
				// With no logging folder set, the log file goes next to the configuration file.
				File logFolder = new File(ConfigurationManager.getFileFullPath()).getParentFile();
		        File logFile = new File(logFolder, LOG_FILE_NAME);
		        return logFile.getPath();
			}
			else
			{
				File logFolder = new File(miroraFolderFullPath);
				File logFile = new File(logFolder, LOG_FILE_NAME);
				return logFile.getPath();
			}
			
		}
		catch (Exception ex)
		{
			// On any exception the bare file name is used, which resolves against the working
			// directory.
			return LOG_FILE_NAME;
		}
	}
}
