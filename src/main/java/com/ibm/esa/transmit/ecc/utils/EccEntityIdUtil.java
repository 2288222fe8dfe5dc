package com.ibm.esa.transmit.ecc.utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class EccEntityIdUtil {

	private final static String NEWLINE = "\n";

	public static void main(String[] args) {

		// For testing

		String decoded = new String (Base64Crypto.decode(""));
		System.out.println(decoded+" hashcode "+decoded.hashCode());

		System.out.println(new String (Base64Crypto.decode("")));
		decoded = new String (Base64Crypto.decode(""));
		System.out.println(decoded+" hashcode "+decoded.hashCode());

		System.out.println(new String (Base64Crypto.decode("")));
		decoded = new String (Base64Crypto.decode(""));
		System.out.println(decoded+" hashcode "+decoded.hashCode());

		System.out.println(new String (Base64Crypto.decode("")));
		decoded = new String (Base64Crypto.decode(""));
		System.out.println(decoded+" hashcode "+decoded.hashCode());

		System.out.println(new String (Base64Crypto.decode("")));
		decoded = new String (Base64Crypto.decode(""));
		System.out.println(decoded+" hashcode "+decoded.hashCode());
		System.out.println(new String (Base64Crypto.decode("")));

	}

	public static List<String> readAllLines(File path, Charset cs) throws IOException {

		List<String> lines = new ArrayList<>(8);

		BufferedReader buffReader = null;

		String line = null;

		try {
			buffReader = new BufferedReader(new InputStreamReader(new FileInputStream(path), cs));

			line = buffReader.readLine();

			while (line != null) {
				lines.add(line);
				line = buffReader.readLine();
			}

		} finally {
			if (buffReader != null) {
				try {

					buffReader.close();

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}

		return lines;

	}

	public String getCredentialHandleStringHMC(final String mt, final String mm, final String ms, final String lparid,
			final String osType) {

		final StringBuilder sb = new StringBuilder();

		if (mt != null && mt.trim().length() > 0) {

			sb.append(mt.trim()).append(".");

		}

		if (mm != null && mm.trim().length() > 0) {

			sb.append(mm.trim()).append(".");
		}

		if (ms != null && ms.trim().length() > 0) {

			sb.append(ms.trim());
		}

		if (lparid != null && lparid.trim().length() > 0) {

			sb.append(".").append(lparid.trim());

			if (osType != null && osType.trim().length() > 0) {

				sb.append(".").append(osType.trim());
			}
		}

		return sb.toString();
	}

	/**
	 * Get credential handle string for ESA systems.
	 *
	 * @param systemId
	 *            Id of the system.
	 *
	 * @return Credential handle string for ECC.
	 */
	public String getCredentialHandleStringCsESA(final String systemId) {
		return new StringBuilder("ESA/").append(systemId).toString();

	}

	public File saveFile(final File passedFile, final String newChString, final String rootDirectory) throws Exception {

		try {

			final List<String> lines = readAllLines(passedFile, Charset.forName(UTF_8));

			if (lines.size() <= 3) {

				return null;
			} else {

				String passwordData = new String(Base64Crypto.decode(lines.get(3).getBytes()));

				return storePassword(passwordData, newChString,
						lines.get(1), lines.get(0), rootDirectory);

			}

		} catch (IOException e) {

			throw new Exception("Unable to save the file", e);

		}

	}

	/**
	 * Called by storePassword, retrievePassword & retrievePasswordFile to get the name of the file that is stored.
	 *
	 * @param credentialHandleString
	 *            Credential handle string for the file.
	 *
	 * @throws Exception
	 *
	 * @return Name of the file.
	 */
	protected String getFileName(final String credentialHandleString) throws Exception {

		try {

		String fileName = null;

		if (credentialHandleString.equals("SAS")) {

			fileName = "eccReq";

		} else {

			fileName = new StringBuilder("ecc").append(credentialHandleString.hashCode()).toString();

		}

		return fileName;

		} catch (Throwable t) {

			   throw new Exception(t);
		}

	}

	/**
	 * Called by retrievePassword, retrievePasswordFile & storePassword to retrieve the next file names using a number
	 * counter. This allow for multiple files with duplicate hash codes.
	 *
	 * @param credentialHandleString
	 *            Credential handle string for the file.
	 * @param variantNumber
	 *            The file number counter to be used in the new name.
	 * @param fileName
	 *            Name returned once the counter is above 9.
	 *
	 * @throws Exception
	 *
	 * @return Name of the file.
	 */
	protected String getNextFileName(final String credentialHandleString, final int variantNumber,
			final String fileName) throws Exception {

		try {

		String result = null;

		if (variantNumber <= 9) {

			result = new StringBuilder("ecc").append(credentialHandleString.hashCode()).append(".")
					.append(Integer.toString(variantNumber)).toString();

		} else if (fileName != null) {

			result = fileName;

		} else {

			throw new NullPointerException("getNextFileName File Not Found Exception");

		}

		return result;

		} catch (Exception e) {

			throw e;

		} catch (Throwable t) {

			   throw new Exception("getNextFileName 2", t);


		}

	}

	/**
	 * Reads the file and compares the credential handle strings. If the strings are the same returns true, otherwise
	 * returns false. This is necessary because of possible hashCode collisions.
	 *
	 * @param credentialHandleString
	 *            - Credential handle string to compare against.
	 * @param eccPasswordFile
	 *            - File to be compared with.
	 * @param passwordSB
	 *            - If not null, receives the decoded password when the strings are the same.
	 *
	 * @return True if the credential handle strings are the same otherwise return false.
	 */
	protected boolean isFileIdSame(final String credentialHandleString, final File eccPasswordFile, StringBuilder passwordSB) throws Exception {

		try {

		String fileText = null;

		boolean matches = false;

		int nBytes = 0;

		final byte[] buffer = new byte[BYTE_BUFFER_LENGTH];

		FileInputStream passwordFileInputStream = null;
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream(BYTE_BUFFER_LENGTH);

		try {

			passwordFileInputStream = new FileInputStream(eccPasswordFile);

			while ((nBytes = passwordFileInputStream.read(buffer)) != -1) {
				byteStream.write(buffer, 0, nBytes);
			}

		} catch (FileNotFoundException exception) {

			throw new Exception("isFileIdSame 1", exception);

		} catch (IOException e) {

			throw new Exception("isFileIdSame 2", e);

		} finally {

			if (passwordFileInputStream != null) {

				try {

					passwordFileInputStream.close();

				} catch (IOException e) {

				}

			}

		}

		try {

			final byte[] fileDataByteArray = byteStream.toByteArray();

			fileText = new String(fileDataByteArray, 0, fileDataByteArray.length, UTF_8);

		final String[] lines = fileText.split(NEWLINE);

		if (lines.length >= 4 && lines[lines.length-2] != null) {

			if (credentialHandleString
					.compareTo(new String(Base64Crypto.decode(lines[lines.length-2]), UTF_8)) == 0) {

				matches = true;

				if (lines[lines.length-1] != null && passwordSB != null) {
					passwordSB
							.append(new String(Base64Crypto.decode(lines[lines.length-1]), UTF_8));

				}

			}

		}

		} catch (UnsupportedEncodingException exception) {

			new Exception(UTF_8, exception);
		}

		return matches;

		} catch (Exception excep) {

			throw new Exception("isFileIdSame 5", excep);

		} catch (Throwable t) {

			throw new Exception("isFileIdSame 6", t);


		}
	}

	 /**
	    *  Retrieve the stored password using the credential handle string and the root directory.  If the password is found, return the password as a
	    *  String. If not found, an exception is thrown.
	    *
	    *  @param credentialHandleStr
	    *                       - Credential handle string to retrieve the name of the file.
	    *  @param rootDirectory
	    *                        - Root directory where the password file is located.
	    *
	    *  @return String - The password stored in the file that has been found.
	    *
	    */
	   public String retrievePassword(final String credentialHandleStr, final String rootDirectory) throws Exception
		{
		   StringBuilder passwordSB = null;

		   String eccPasswordFileNameStr = null;

			try
			{
				if (credentialHandleStr == null)
				{
					throw new Exception("Credential Handle String is null");
				}

				if (rootDirectory == null)
				{
					throw new Exception("RootDirectory passed is empty");
				}

				final File rootDirectoryFile = new File(rootDirectory);

				if (!rootDirectoryFile.exists())
				{
					throw new Exception("Invalid rootDirectory");
				}

				 eccPasswordFileNameStr = getFileName(credentialHandleStr);

				boolean matches = false;

				int attempt = 0;

				synchronized (RETRIEVE_STORE_DELETE_LOCK)
				{
					while (!matches)
					{
						final File eccPasswordFile = new File(rootDirectoryFile.getCanonicalPath(),
								eccPasswordFileNameStr);

						if (eccPasswordFile.exists())
						{
							passwordSB = new StringBuilder();

							matches = isFileIdSame(credentialHandleStr, eccPasswordFile, passwordSB);

						}

						if (!matches)
						{
							attempt++;
							eccPasswordFileNameStr = getNextFileName(credentialHandleStr, attempt, null);
						}

					}

				}
				return passwordSB.toString();

			}
			catch (final FileNotFoundException fnfException)
			{
			   throw fnfException;

			}
			catch (Exception e)
			{

				throw e;

			}
			catch (Throwable t)
			{
			    throw new Exception("5", t);
			}

		}

	/**
	    *  Retrieve the file.  If the file is found, return the file.
	    *  If not found, an exception is thrown.
	    *
	    *  @param credentialHandleStr
	    *                       - Credential handle string to retrieve the name of the file.
	    *  @param rootDirectory
	    *                        - Root directory where the password file is located.
	    *
	    *  @return File - The File object of the password file that has been found.
	    *
	*/
	public File retrievePasswordFile(final String credentialHandleStr, final String rootDirectory) throws Exception {
		   File eccPasswordFile = null;

		   String eccPasswordFileNameStr = null;

			try
			{
				if (credentialHandleStr == null)
				{
					throw new Exception("Credential Handle String is null");
				}

				if (rootDirectory == null)
				{
					throw new Exception("RootDirectory passed is empty");
				}

				final File rootDirectoryFile = new File(rootDirectory);

				if (!rootDirectoryFile.exists())
				{
					throw new Exception("Invalid rootDirectory");
				}

				 eccPasswordFileNameStr = getFileName(credentialHandleStr);

				boolean matches = false;

				int attempt = 0;

				synchronized (RETRIEVE_STORE_DELETE_LOCK)
				{
					while (!matches)
					{
						eccPasswordFile = new File(rootDirectoryFile.getCanonicalPath(),
								eccPasswordFileNameStr);

						if (eccPasswordFile.exists())
						{
							final StringBuilder passwordSB = new StringBuilder();
							matches = isFileIdSame(credentialHandleStr, eccPasswordFile, passwordSB);
						}

						if (!matches)
						{
							attempt++;
							eccPasswordFileNameStr = getNextFileName(credentialHandleStr, attempt, null);
						}
					}
				}
				return eccPasswordFile;
			}
			catch (final FileNotFoundException fnfException)
			{
			   throw fnfException;

			}
			catch (Exception e)
			{

				throw e;

			}
			catch (Throwable t)
			{
			    throw new Exception("5", t);


			}
		}

	 /**
	    * Store password on any valid fileSystem - any filesystem in which one can maintain a mapping between FileName
	    * and its Contents.
	    *
	    * @param passwordData
	    *                  - The Password.
	    * @param credentialHandleStr
	    *                  - Credential Handle String
	    * @param eccVersion
	    *                  - Version of the file.
	    * @param eccTimestamp
	    *                  - Timestamp when this password file was created.
	    * @param rootDirectory
	    *                  - Root Directory where to store the password file
	    *
	    * @return File     - Returns the eccPasswordFile
	    *
	    */
	public File storePassword(final String passwordData, final String credentialHandleStr,
			final String eccVersion, final String eccTimestamp, final String rootDirectory) throws Exception {

		File eccPassFile = null;

		final StringBuilder fileData = new StringBuilder("");

		try {
			if (credentialHandleStr == null || credentialHandleStr.length() == 0) {
				throw new Exception("Credential Handle String is null");
			}

			if (passwordData == null || passwordData.length() == 0) {
				throw new Exception("password Data is null");
			}

			// Add Timestamp

			try {

				String encodedHandle = Base64Crypto.encode(credentialHandleStr.getBytes(UTF_8));

				String encodedPassword = Base64Crypto.encode(passwordData.getBytes(UTF_8));

				fileData.append(eccTimestamp).append(NEWLINE).append(eccVersion).append(NEWLINE).append(encodedHandle).append(NEWLINE).append(encodedPassword);

			} catch (final UnsupportedEncodingException unsupportedEx) {
				throw new Exception(UTF_8, unsupportedEx);
			}

			if (rootDirectory == null) {
				throw new Exception("rootDirectory passed is empty");
			}

			final File rootDirectoryFile = new File(rootDirectory);

			if (!rootDirectoryFile.exists()) {
				throw new Exception("Invalid rootDirectory");
			}

			String eccPassFileNameStr = getFileName(credentialHandleStr);

			int attempt = 0;

			boolean matches = false;

			String fallbackName = null;

			synchronized (RETRIEVE_STORE_DELETE_LOCK) {

				while (!matches) {
					eccPassFile = new File(rootDirectoryFile.getCanonicalPath(), eccPassFileNameStr);

					if (eccPassFile.exists()) {
						matches = isFileIdSame(credentialHandleStr, eccPassFile, null);
					} else if (fallbackName == null) {
						fallbackName = eccPassFileNameStr;
					}

					if (!matches) {
						attempt++;

						eccPassFileNameStr = getNextFileName(credentialHandleStr, attempt, fallbackName);

						if (attempt > 9 && fallbackName != null) {

							eccPassFile = new File(rootDirectoryFile.getCanonicalPath(), eccPassFileNameStr);

							matches = true;

						}
					}
				}

				OutputStreamWriter eccFileOutSW = null;

				try {

					// Create the writer.
					eccFileOutSW = new OutputStreamWriter(new FileOutputStream(eccPassFile), UTF_8);

					eccFileOutSW.write(fileData.toString());

				} catch (FileNotFoundException aFNFEx) {
					throw new Exception(aFNFEx);
				} catch (IOException ioEx) {
					throw new Exception(ioEx);
				} finally {

					if (eccFileOutSW != null) {
						try {
							eccFileOutSW.close();
						} catch (IOException e) {
							// NO action
						}
					}

				}
			}
			return eccPassFile;

		} catch (Exception ex) {
			throw ex;
		} catch (Throwable t) {
			throw new Exception("5", t);

		}

	}

	private final static Object RETRIEVE_STORE_DELETE_LOCK = new Object();

	private final static String UTF_8 = "UTF-8";

	private final static int BYTE_BUFFER_LENGTH = 1024;



}
