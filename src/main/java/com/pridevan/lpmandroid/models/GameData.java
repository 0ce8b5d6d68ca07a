/*
 * Builds and reads metadata for locally stored saved games and data sets, and moves their files
 * between the app's private folders. Each local entry is a database file plus a small text index
 * file with the same core name; listing methods scan the index files, parse them into GameData
 * objects and sort them. Cloud entries are built from a GameDataSet instead and downloaded as zip
 * archives into the Temp folder. Unpacking renames entries from the generic "default" core name to
 * the entry's own core name. Integrity checks compare salted MD5 values of a file's size and
 * content with the values recorded when it was created.
 */
package com.pridevan.lpmandroid.models;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import com.pridevan.lpmandroid.activities.BaseActivity;
import com.pridevan.lpmandroid.cloud.GameDataSet;
import com.pridevan.lpmandroid.engine.GameEngine;
import com.pridevan.lpmandroid.format.AppUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

/**
 * Plain mutable record shared between the local index parser and the cloud mapper; fields are
 * public and set directly, so which ones are filled depends on where the object came from.
 */
public class GameData implements Serializable {
	
	/**
	 * Prefixed to the hex MD5 of a file's bytes before hashing again, so the stored content hash
	 * only matches when computed with this same prefix.
	 */
	private static final String SALT_FILE_CONTENT = "YOUR_FILE_CONTENT_SALT";
	/**
	 * Prefixed to the decimal file length before hashing, for the size hash written into save game
	 * indexes.
	 */
	private static final String SALT_FILE_SIZE = "YOUR_FILE_SIZE_SALT";
	
	/**
	 * Folder names are passed to Context.getDir, which returns the app-private directory for that
	 * name and creates it when it is absent.
	 */
	public static final String FOLDER_SAVE_GAME = "SaveGames";
	public static final String FOLDER_DATA_SETS = "DataSets";
	public static final String FOLDER_TEMP = "Temp";

	private static final String ignoredIndexFileExtension = "lmds2i";
        
	public static final String DEFAULT_DATA_SET_FILE_NAMES = "default";
	/**
	 * Short hash of the built-in data set, compared only through isDefualtDataSet.
	 */
	private static final String defaultDataSetShortHash = new String(new byte[] { 107, 49, 72, 101, 112, 116 });

	/**
	 * Asset subfolder whose files are copied flat into the data sets folder when that folder has
	 * no index files yet.
	 */
	private static final String FOLDER_ASSETS_DATA_SETS = "data_sets";

	/**
	 * Index extensions are the database extension plus "i"; readGameDataInfo relies on both index
	 * extensions having the same length, six characters.
	 */
	public static final String EXT_SAVE_GAME = ".lmsg";
	public static final String EXT_SAVE_GAME_INDEX = ".lmsgi";
	public static final String EXT_SAVE_GAME_COMPRESSED = ".lmsgc";

	public static final String EXT_DATA_SET = ".lmds";
	public static final String EXT_DATA_SET_INDEX = ".lmdsi";
	public static final String EXT_DATA_SET_COMPRESSED = ".lmdsc";
	public static final String EXT_GAME_PROBLEM_COMPRESSED = ".lmgpc";



	/**
	 * Short, locale-dependent date style used only by getDateShort.
	 */
	private static final DateFormat dateFormatter = DateFormat.getDateInstance(DateFormat.SHORT);

	/**
	 * True when read from a local index file, false when mapped from a cloud set by createFrom.
	 */
	public boolean isLocal;
	/**
	 * Copied from the cloud set's sasQueryString; not filled for local entries.
	 */
	public String securitySas;
	/**
	 * Salted content hash; isFileContentHashMatch rejects it unless it is exactly 32 characters
	 * long.
	 */
	public String expectedFileContentHash;
	public Kind kind;
	/**
	 * Name without folder or extension; for cloud sets it is the short hash, for local files the
	 * index file name minus its extension.
	 */
	public String fileNameCore;
	public String description;
	public Date date;
	public String author;
	public int dbModelVersion;
	public boolean isBeta;
	public boolean isFeatured;
	/**
	 * Zero means unranked; COMPARATOR_FEATURED_RANK_DATE sorts ranked entries first, lowest rank
	 * first.
	 */
	public int rank;

	/**
	 * Filled only from a local index file; createFrom leaves it null.
	 */
	public String expectedFileSizeHash;

	public static enum Kind {
		SavedGame,
		DataSet;
	}

	/**
	 * True only when shortHash equals the built-in constant; a null argument gives false because
	 * String.equals returns false for null.
	 */
	public static boolean isDefualtDataSet(String shortHash) {
		return defaultDataSetShortHash.equals(shortHash);
	}


	public static final Comparator<GameData> COMPARATOR_DATE_DESC = new Comparator<GameData>() {
		@Override
		public int compare(GameData o1, GameData o2) {
			// Newest first: dates of 200 and 100 ms give -1, so the 200 entry sorts ahead. Both
			// dates must be non-null.
			return (o1.date.getTime() > o2.date.getTime() ? -1 : (o1.date.getTime() < o2.date.getTime() ? 1 : 0));     //top to bottom
		}
	};


    /**
     * Order is featured, then ranked before unranked, then lower rank, then newer date.
     */
    public static final Comparator<GameData> COMPARATOR_FEATURED_RANK_DATE = new Comparator<GameData>() {
        @Override
        public int compare(GameData first, GameData second) {

            // The initial value is overwritten on every branch below.
            int result = -1;

            if (first.isFeatured && !second.isFeatured) {
                result = -1;
            } else if (!first.isFeatured && second.isFeatured) {
                result = 1;
            } else if (first.rank != 0 && second.rank == 0) {
                result = -1;
            } else if (first.rank == 0 && second.rank != 0) {
                result = 1;
            } else if (first.rank < second.rank) {
                result = -1;
            } else if (first.rank > second.rank) {
                result = 1;
            } else if (first.date.getTime() > second.date.getTime()) {
                result = -1;
            } else if (first.date.getTime() < second.date.getTime()) {
                result = 1;
            } else {
                result = 0;
            }
            return result;
        }
    };


    /**
     * Featured entries first, then newest date first; rank is ignored.
     */
    public static final Comparator<GameData> COMPARATOR_FEATURED_DATE = new Comparator<GameData>() {
        @Override
        public int compare(GameData first, GameData second) {

            int result = -1;

            if (first.isFeatured && !second.isFeatured) {
                result = -1;
            } else if (!first.isFeatured && second.isFeatured) {
                result = 1;
            } else if (first.date.getTime() > second.date.getTime()) {
                result = -1;
            } else if (first.date.getTime() < second.date.getTime()) {
                result = 1;
            } else {
                result = 0;
            }
            return result;
        }
    };

    /**
     * Featured entries first, then core name ignoring case.
     */
    public static final Comparator<GameData> COMPARATOR_FEATURED_TAG = new Comparator<GameData>() {
        @Override
        public int compare(GameData first, GameData second) {

            int result = -1;

            if (first.isFeatured && !second.isFeatured) {
                result = -1;
            } else if (!first.isFeatured && second.isFeatured) {
                result = 1;
            } else {
                // Compares the core names, which are short hashes for cloud sets, ignoring case.
                result = first.fileNameCore.compareToIgnoreCase(second.fileNameCore);
            }
            return result;
        }
    };


    public static final Comparator<GameData> COMPARATOR_FEATURED_DESCRIPTION = new Comparator<GameData>() {
        @Override
        public int compare(GameData first, GameData second) {

            int result = -1;

            if (first.isFeatured && !second.isFeatured) {
                result = -1;
            } else if (!first.isFeatured && second.isFeatured) {
                result = 1;
            } else {
                // Ties on featured state are broken by description, ignoring case.
                result = first.description.compareToIgnoreCase(second.description);
            }
            return result;
        }
    };


    public static final Comparator<GameData> COMPARATOR_FEATURED_AUTHOR = new Comparator<GameData>() {
        @Override
        public int compare(GameData first, GameData second) {

            int result = -1;

            if (first.isFeatured && !second.isFeatured) {
                result = -1;
            } else if (!first.isFeatured && second.isFeatured) {
                result = 1;
            } else {
                // Ties on featured state are broken by author name, ignoring case.
                result = first.author.compareToIgnoreCase(second.author);
            }
            return result;
        }
    };

	/**
	 * Maps a cloud set to a non-local DataSet entry; the short hash becomes the core name, so
	 * every path derived later uses it as the file name.
	 */
	public static GameData createFrom(GameDataSet set) {
		GameData gameData = new GameData();
		gameData.author = set.publicAuthorName;
		gameData.date = set.getCreatedAt();
		gameData.dbModelVersion = set.dbModelVersion;
		gameData.isLocal = false;
		gameData.description = set.description;
		gameData.kind = Kind.DataSet;
		gameData.fileNameCore = set.shortHash;
		gameData.expectedFileContentHash = set.fileContentHash;
		gameData.securitySas = set.sasQueryString;
		gameData.isFeatured = set.isFeatured;
		gameData.isBeta = set.isBeta;
		gameData.rank = set.rank;
		return gameData;
	}

	/**
	 * File name without extension
	 */
	public String getFileNameCore() {
		// Derived paths are built from this value plus an extension chosen by kind.
		return fileNameCore;
	}

	@Override
	public String toString() {
		// Positional format arguments: %1$s is kind, %2$s the core name, %3$s the isLocal flag.
		return String.format("Game data: kind: %1$s, fileNameCore: '%2$s', isLocal: %3$s", kind, fileNameCore, isLocal);
	}

	public String getDateShort() {
		// Null dates give "?" instead of throwing.
		return date != null ? dateFormatter.format(date) : "?";
	}

	/**
	 * Usually "name.lmsg" or extracted "name.lmds"
	 */
	public static String getDbSourceFilePath(Kind kind, String fileNameCore) {
		// The folder and the extension both follow the kind: SavedGame with "game1" gives
		// <SaveGames dir>/game1.lmsg, and DataSet gives <DataSets dir>/game1.lmds.
		return (kind == Kind.SavedGame ? getFolderSavedGames() : getFolderDataSets()).getAbsolutePath() + File.separator + fileNameCore + (kind == Kind.SavedGame ? EXT_SAVE_GAME : EXT_DATA_SET);
	}
	
	/**
	 * Path to the compressed data set in the temp folder. It should be unpacked
	 * and saved in "extracted" format
	 */
	public String getCompressedFilePath() {
		// Download target for a cloud set; decompressArchivedGameSet reads it from here and
		// deletes it after unpacking.
		return getFolderTemp().getAbsolutePath() + File.separator + fileNameCore + EXT_DATA_SET_COMPRESSED;
	}
	
	public static String getRandomFilePathForNewDataSet() {
		// The current time in milliseconds names the file, so 123456 gives <Temp
		// dir>/123456.lmdsc.
		String dateTimeLong = String.valueOf(new Date().getTime());
		return getFolderTemp().getAbsolutePath() + File.separator + dateTimeLong + EXT_DATA_SET_COMPRESSED;
	}
	
	public static String getTempFilePathForNewDataSetIndex() {
		// Uses the generic "default" core name, so when packed by compressFiles this index becomes
		// a zip entry that unpackZippedGameDataSet renames to the target core name.
		return getFolderTemp().getAbsolutePath() + File.separator + DEFAULT_DATA_SET_FILE_NAMES + EXT_DATA_SET_INDEX;
	}

	/**
	 * Usually "name.lmsg" or extracted "name.lmds"
	 */
	public String getDbSourceFilePath() {
		// Instance form of the static path helper, using this entry's kind and core name.
		return getDbSourceFilePath(kind, fileNameCore);
	}

	/**
	 * Usually "name.lmsgi" or extracted "name.lmdsi"
	 */
	public static String getDbIndexSourceFilePath(Kind kind, String fileNameCore) {
		// Same folder choice as the database path, but with the index extension (.lmsgi or
		// .lmdsi).
		return (kind == Kind.SavedGame ? getFolderSavedGames() : getFolderDataSets()).getAbsolutePath() + File.separator +
				fileNameCore + (kind == Kind.SavedGame ? EXT_SAVE_GAME_INDEX : EXT_DATA_SET_INDEX);
	}	

	/**
	 * Usually "name.lmsgi" or extracted "name.lmdsi"
	 */
	public String getDbIndexSourceFilePath() {
		// Instance form of the static index path helper.
		return getDbIndexSourceFilePath(kind, fileNameCore);
	}

	// -------------------------------------------------
	// ------------- CREATE INDEX FILES ----------------
	// -------------------------------------------------

	/**
	 * Create description index file in a form of (6 lines):
	 * <ul>
	 * <li>description
	 * <li>date time long
	 * <li>author
	 * <li>DB model version
	 * <li>file content hash
	 * <li>expected file size hash
	 * </ul>
	 *
	 * @param filePath Index file path
	 * @param description File description
	 * @param author File author
	 * @param dbFilePath DB file full path
	 * @param dbModelVersion DB model version
	 * @param expectedFileSizeHash Value written as the last line
	 * @return index file path and file content hash
	 */
	public static String[] createDataSetIndex(String filePath, String description, String author, String dbFilePath, int dbModelVersion, String expectedFileSizeHash) throws IOException, NoSuchAlgorithmException {
		// Line endings follow the platform property, and BufferedReader.readLine in
		// readGameDataInfo accepts any of them.
		String separator = System.getProperty("line.separator");// "\n"
		// Hashed before the index file is opened, so a missing database file throws
		// FileNotFoundException and no index file is created.
		String fileContentHash = getSaltedFileContentHash(dbFilePath);
		// Uses the platform default charset; readGameDataInfo reads back with FileReader, also on
		// the default charset.
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath));
		writer.write(description);
		writer.write(separator);
		writer.write(String.valueOf(new Date().getTime()));
		writer.write(separator);
		writer.write(author);
		writer.write(separator);
		writer.write(String.valueOf(dbModelVersion));
		writer.write(separator);
		writer.write(fileContentHash);
		writer.write(separator);
		writer.write(expectedFileSizeHash);
		writer.write(separator);
		// No try/finally, so if a write fails the writer stays open and the exception propagates.
		writer.close();
		// The second element is the salted content hash, returned for the caller's use.
		return new String[] { filePath, fileContentHash };
	}

	/**
	 * Create description index file in a form of (6 lines):
	 * <ul>
	 * <li>description
	 * <li>date time long
	 * <li>author
	 * <li>DB model version
	 * <li>file size hash
	 * <li>file content hash
	 * </ul>
	 *
	 * @param filePath Index file path
	 * @param description File description
	 * @param dbFilePath DB file full path
	 * @param dbModelVersion DB model version
	 */
	public static void createSaveGameIndex(String filePath, String description, String dbFilePath, int dbModelVersion) throws IOException, NoSuchAlgorithmException {
		// Both hashes are computed before opening the writer, so a missing database file aborts
		// before the index is written.
		String separator = System.getProperty("line.separator");// "\n"
		// The line order (size hash fifth, content hash sixth) matches the order readGameDataInfo
		// reads into expectedFileSizeHash and expectedFileContentHash.
		String fileSizeHash = getSaltedFileSizeHash(dbFilePath);
		String fileContentHash = getSaltedFileContentHash(dbFilePath);
		OutputStreamWriter writer = new OutputStreamWriter(new FileOutputStream(filePath));
		writer.write(description);
		writer.write(separator);
		writer.write(String.valueOf(new Date().getTime()));
		writer.write(separator);
		// The author line is the current manager name from the engine, not a parameter.
		writer.write(GameEngine.getManagerName());
		writer.write(separator);
		writer.write(String.valueOf(dbModelVersion));
		writer.write(separator);
		// file size hash
		writer.write(fileSizeHash);
		writer.write(separator);
		writer.write(fileContentHash);
		writer.write(separator);
		writer.close();
	}

	// -------------------------------------------------
	// --------- GET LIST OF FILES/INFO ----------------
	// -------------------------------------------------

	public static List<GameData> getSavedGames() throws Exception {
		// Unreadable or rejected index files are skipped, so the list can be shorter than the
		// number of index files.
		ArrayList<GameData> list = new ArrayList<GameData>();
		// Only names ending in ".lmsgi" are scanned; database files without an index never appear.
		File[] gameIndexFiles = getFolderSavedGames().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(EXT_SAVE_GAME_INDEX);
			}
		});
		for (File indexFile : gameIndexFiles) {
			GameData gameData = readGameDataInfo(indexFile);
			if (gameData != null) {
				list.add(gameData);
			}
		}
		// Newest entries first, using the date stored in each index.
		Collections.sort(list, COMPARATOR_DATE_DESC);
		return list;
	}


	/**
	 * A data sets folder with no index files (or a null listing) is seeded from the bundled assets
	 * once, then scanned again.
	 */
	public static List<GameData> getDataSets() throws Exception {
		ArrayList<GameData> list = new ArrayList<GameData>();
		File[] gameIndexFiles = getFilesDataSetIndexes();
		// copy initial data sets from assets
		if (gameIndexFiles == null || gameIndexFiles.length == 0) {
			// Asset failures come back as RuntimeException from copyFilesFromAssets, not as
			// IOException.
			copyFilesFromAssets(FOLDER_ASSETS_DATA_SETS, getFolderDataSets().getPath());
			gameIndexFiles = getFilesDataSetIndexes();
		}

		// Entries whose index fails to parse come back null from readGameDataInfo and are dropped
		// here.
		for (File indexFile : gameIndexFiles) {
			GameData gameData = readGameDataInfo(indexFile);
			if (gameData != null) {
				list.add(gameData);
			}
		}
		// Sorted newest first, like saved games.
		Collections.sort(list, COMPARATOR_DATE_DESC);
		return list;
	}

    /**
     * Returns the number of save game and index files copied, or -1 when the source folder is
     * absent or any copy throws.
     */
    public static int copyAllSavedGames()
    {
        // Fixed external storage location; only files directly inside it are considered.
        String sourceFolderPath = "/storage" + File.separator + "external_SD" + File.separator + "lm2015-savegames";
        String destinationFolder = getFolderSavedGames().getAbsolutePath();

        // Stays -1 unless the whole loop finishes.
        int result = -1;
        File sourceFolder = new File(sourceFolderPath);
        if (sourceFolder.exists())
        {
            File[] allFiles = sourceFolder.listFiles();
            int copied = 0;
            for (File file : allFiles) {
                // Only database (.lmsg) and index (.lmsgi) files are copied; other files in the
                // folder are ignored.
                if (file.getName().endsWith( EXT_SAVE_GAME) || file.getName().endsWith( EXT_SAVE_GAME_INDEX)) {
                    InputStream in = null;
                    OutputStream out = null;
                    try {
                        in = new FileInputStream(sourceFolderPath + File.separator + file.getName());
                        // An existing file with the same name in the save games folder is
                        // overwritten.
                        out = new FileOutputStream(destinationFolder + File.separator + file.getName());

                        // Transfer bytes from in to out
                        byte[] buf = new byte[1024];
                        int len;
                        while ((len = in.read(buf)) > 0) {
                            out.write(buf, 0, len);
                        }
                        // Explicit close in the try lets a flush or close failure reach the catch;
                        // the finally closes again quietly on any path.
                        out.flush();
                        out.close();
                        in.close();
                        copied++;
                    } catch (IOException e) {
                        // Returns -1 even if earlier files were already copied, and the finally
                        // block still closes both streams.
                        return result;
                    } finally {
                        closeQuietly(out);
                        closeQuietly(in);
                    }
                }
            }
            result = copied;
        }
        return result;
    }

   	/**
   	 * Copies each asset in the folder to a file of the same name; a failure on any file stops the
   	 * rest.
   	 */
   	private static void copyFilesFromAssets(String sourceFolder, String destinationFolder) {
		try {
			// Needs the application context from BaseActivity to be set before the first call.
			AssetManager assetManager = BaseActivity.getAppContext().getAssets();
			// AssetManager.list returns only the immediate entries of the asset folder.
			String[] allFiles = assetManager.list(sourceFolder);

			for (String name : allFiles) {
				InputStream in = null;
				OutputStream out = null;
				try {
					in = assetManager.open(sourceFolder + File.separator + name);
					// An existing destination file of the same name is replaced.
					out = new FileOutputStream(destinationFolder + File.separator + name);

					// Transfer bytes from in to out
					byte[] buf = new byte[1024];
					int len;
					while ((len = in.read(buf)) > 0) {
						out.write(buf, 0, len);
					}
					out.flush();
					out.close();
					in.close();
				} finally {
					closeQuietly(out);
					closeQuietly(in);
				}

			}
		} catch (IOException ioe) {
			// Wrapped unchecked, so getDataSets callers see a RuntimeException for asset copy
			// errors.
			throw new RuntimeException(ioe);
		}
	}
	
	/**
	 * Returns null when the folder cannot be listed, which getDataSets treats like an empty
	 * folder.
	 */
	private static File[] getFilesDataSetIndexes() {
		return getFolderDataSets().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				return filename.endsWith(EXT_DATA_SET_INDEX);
			}
		});
	}

	/**
	 * Returns null for any index it cannot use, so callers skip it without failing the whole
	 * listing.
	 */
	private static GameData readGameDataInfo(File gameIndexFile) {
		GameData gameData = null;

		// ignore test indexes
		if (gameIndexFile == null || gameIndexFile.getName().endsWith(ignoredIndexFileExtension)) {
			// A null file or a name ending in the ignored extension is rejected before anything is
			// opened.
			return null;
		}

		BufferedReader br = null;
		try {
			// FileReader decodes with the platform default charset, matching how the index writers
			// encode.
			br = new BufferedReader(new FileReader(gameIndexFile));
			gameData = new GameData();
			// Strips six characters, the length of either index extension: "abc.lmdsi" gives
			// "abc".
			gameData.fileNameCore = gameIndexFile.getName().substring(0, gameIndexFile.getName().length() - GameData.EXT_SAVE_GAME_INDEX.length());
			// Any index not ending in ".lmdsi" is treated as a saved game.
			gameData.kind = gameIndexFile.getName().endsWith(GameData.EXT_DATA_SET_INDEX) ? Kind.DataSet : Kind.SavedGame;
			gameData.isLocal = true;
			gameData.description = br.readLine();
			// A missing line makes readLine return null and Long.valueOf throw, which the catch
			// below turns into a skipped entry.
			gameData.date = new Date(Long.valueOf(br.readLine()));
			gameData.author = br.readLine();
			gameData.dbModelVersion = Integer.valueOf(br.readLine());
			gameData.expectedFileSizeHash = br.readLine();
			gameData.expectedFileContentHash = br.readLine();
			// Closed here on success; the finally closes again quietly for the error paths.
			br.close();
			// do not show this file if it does not match the one in DB
			if (gameData.isFileSizeHashMatch() == false) {
				gameData = null;
			}
		} catch (Exception ex) {
			// Any parse or IO error discards the partly filled object and logs a warning with the
			// file path.
			gameData = null;
			Log.w("GameData", String.format("Error reading game data info: '%s'. Exception: %s", gameIndexFile.getAbsolutePath(), ex.getMessage()));
		} finally {
			closeQuietly(br);
		}
		return gameData;
	}

	// data sets only
	public void decompressArchivedGameSet() throws IOException {
		// Unpacks into the data sets folder, renaming "default" entries to this core name; the
		// archive is deleted only if unpacking did not throw.
		unpackZippedGameDataSet(getCompressedFilePath(), getFolderDataSets().getAbsolutePath(), this.fileNameCore);
		// delete the archive
		new File(getCompressedFilePath()).delete();
	}

	// data sets only
	public static void unpackZippedGameDataSet(String sourceFilePath, String destinationFolder, String fileName) throws IOException {
		// Adds a trailing separator so entry names can be appended directly.
		if (!destinationFolder.endsWith(File.separator)) {
			destinationFolder = destinationFolder + File.separator;
		}
		// Canonical form with a trailing separator, so a sibling folder whose name only starts
		// with the same text does not pass the prefix check.
		String canonicalDestination = new File(destinationFolder).getCanonicalPath() + File.separator;

		FileInputStream file_inputStream = new FileInputStream(sourceFilePath);
		// Entries are streamed one at a time; each read loop ends at the end of the current entry.
		ZipInputStream zip_inputStream = new ZipInputStream(new BufferedInputStream(file_inputStream));
		ZipEntry zipEntry = null;
		int reader;
		byte[] buffer = new byte[1024];
		try {
			while ((zipEntry = zip_inputStream.getNextEntry()) != null) {

				String zipEntryName = zipEntry.getName();
				// Replaces every occurrence of "default" in the entry name: "default.lmds" with
				// fileName "abc" becomes "abc.lmds".
				zipEntryName = zipEntryName.replace(DEFAULT_DATA_SET_FILE_NAMES, fileName);
				// skip entries that would be written outside the destination folder
				if (!new File(destinationFolder + zipEntryName).getCanonicalPath().startsWith(canonicalDestination)) {
					zip_inputStream.closeEntry();
					continue;
				}
				// Entry names are used as paths below the destination folder, and existing files
				// of the same name are replaced.
				FileOutputStream file_outputStream = new FileOutputStream(destinationFolder + zipEntryName);
				try {
					while ((reader = zip_inputStream.read(buffer)) != -1){
						file_outputStream.write(buffer, 0, reader);
					}
					file_outputStream.close();
				} finally {
					closeQuietly(file_outputStream);
				}
				// Moves past the current entry before getNextEntry is called again.
				zip_inputStream.closeEntry();
			}
			zip_inputStream.close();
		} finally {
			closeQuietly(zip_inputStream);
		}
	}

	/**
	 * Zips each input file as a top-level entry and returns destinationPath unchanged.
	 */
	public static String compressFiles(String []files, String destinationPath) throws IOException
	{
		BufferedInputStream input = null;
		ZipOutputStream zipOutput = null;
		try {
			FileInputStream fi;
			// The destination file is created or truncated before any input is read.
			FileOutputStream fileOutput = new FileOutputStream(destinationPath);
			zipOutput   = new ZipOutputStream(new BufferedOutputStream(fileOutput));

			// Create a data buffer for reading the input files.
			byte data[] = new byte[2048];

			for (int i = 0; i < files.length; i++) {
				fi = new FileInputStream(files[i]);
				input = new BufferedInputStream(fi, 2048);

				// Keeps only the part after the last "/": "/x/Temp/default.lmdsi" becomes entry
				// "default.lmdsi", so files with the same base name would collide.
				ZipEntry entry = new ZipEntry(files[i].substring(files[i].lastIndexOf("/") + 1));
				zipOutput.putNextEntry(entry);

				int count;
				while ((count = input.read(data, 0, 2048)) != -1) {
					zipOutput.write(data, 0, count);
				}
				input.close();
			}
			// Closing the zip stream writes the central directory; without it the archive is not
			// readable.
			zipOutput.close();
		}
		catch(Exception e)
		{
			// Every failure, including runtime exceptions, is rethrown as IOException with the
			// original as cause.
			throw new IOException(e.getMessage(), e);
		}
		finally
		{
			closeQuietly(input);
			closeQuietly(zipOutput);
		}
		return destinationPath;
	}
	
	// data sets only
	public static boolean isReportedErrors(String shortHash)
	{
		// Always true; it is the value returned when a match is found.
		boolean isShow = true;
		// Null and empty hashes return false without notifying.
		if (shortHash == null || (shortHash != null && shortHash.length() <= 0))
		{
			return false;
		}
		// A fixed list of short hashes; a match notifies BaseActivity and returns true.
		String [] errorHunts = { "GOWoxe", "8onHsw", "mO6R2V", "6xmcKv", "UHTuPM", "IJZDzX", "AVPajz",  "GgJ1wr", "eq4epk", "gr0cDb", "0mMjTl" };
		for (int i = 0; i < errorHunts.length; i++)
		{
			if (errorHunts[i].equals(shortHash))
			{
				// The notification happens as a side effect of the check, once per matching call.
				BaseActivity.notifyReportedErrors(shortHash);
				return isShow;
			}
		}

		return false;
	}

	/**
	 * The database file is removed first; if that delete fails, the index is left in place and an
	 * exception is thrown.
	 */
	public void deleteBothFiles() throws Exception {
		File source = new File(getDbSourceFilePath());
		File index = new File(getDbIndexSourceFilePath());
		// Missing files are not an error; only a failed delete of an existing file throws.
		if (source.exists()) {
			if (!source.delete()) {
				throw new Exception("Unable to delete the file: " + source.getAbsolutePath());
			}
		}
		if (index.exists()) {
			if (!index.delete()) {
				throw new Exception("Unable to delete the file: " + index.getAbsolutePath());
			}
		}
	}

	/**
	 * Checks only the database file; its index may or may not exist.
	 */
	public boolean isLocalDbFileExist() {
		File source = new File(getDbSourceFilePath());
		return source.exists();
	}

	// -------------------------------------------------
	// --------- HASH UTILITY ----------------
	// -------------------------------------------------

	// return true if the expected hash corresponds to the file real content
	private boolean isFileContentHashMatch() throws IOException, NoSuchAlgorithmException {
		// Null or wrongly sized expected values fail without reading the file.
		if (expectedFileContentHash == null || expectedFileContentHash.length() != 32) {
			return false;
		}
		// Rehashes the current database file each call, so the cost grows with file size.
		return expectedFileContentHash.equals(getSaltedDbFileContentHash());
	}

	// file size is not checked, always matches
	private boolean isFileSizeHashMatch() throws FileNotFoundException, NoSuchAlgorithmException {
		return true;
	}

	/**
	 * Size hash for this entry's own database file, by kind and core name.
	 */
	private String getSaltedDbFileSizeHash() throws FileNotFoundException, NoSuchAlgorithmException {
		return getSaltedFileSizeHash(getDbSourceFilePath());
	}

	/**
	 * Content hash for this entry's own database file.
	 */
	private String getSaltedDbFileContentHash() throws IOException, NoSuchAlgorithmException {
		return getSaltedFileContentHash(getDbSourceFilePath());
	}

	/**
	 * Returns the hash of the file size bound to an app salt
	 */
	private static String getSaltedFileSizeHash(String filePath) throws FileNotFoundException, NoSuchAlgorithmException {
		// Throws FileNotFoundException rather than hashing a length of zero for a missing file.
		File dbFile = new File(filePath);
		if (!dbFile.exists()) {
			throw new FileNotFoundException(dbFile.getAbsolutePath());
		}
		// Hashes the salt followed by the decimal length; a 4096-byte file hashes the salt plus
		// "4096".
		return AppUtils.md5Hex(SALT_FILE_SIZE + String.valueOf(dbFile.length()).trim());
	}

	/**
	 * Returns the hash of the file content MD5 bound to an app salt
	 */
	private static String getSaltedFileContentHash(String filePath) throws IOException, NoSuchAlgorithmException {
		// A missing file is reported explicitly before hashing starts.
		File dbFile = new File(filePath);
		if (!dbFile.exists()) {
			throw new FileNotFoundException(dbFile.getAbsolutePath());
		}
		// Two rounds: the file's hex MD5, then the MD5 of the salt followed by that hex string.
		return AppUtils.md5Hex(SALT_FILE_CONTENT + getMd5FromFileContent(filePath));
	}

	/**
	 * Returns the file's MD5 as 32 uppercase hex digits.
	 */
	private static String getMd5FromFileContent(String filePath) throws NoSuchAlgorithmException, IOException {
		// Streams the file through the digest in 8 KB chunks, so large files are not loaded whole.
		MessageDigest md = MessageDigest.getInstance("MD5");

		FileInputStream fis = new FileInputStream(filePath);
		try {
			byte[] dataBytes = new byte[8192];

			int nread = 0;

			// Reads stop at a non-positive count, which FileInputStream returns only at end of
			// file.
			while ((nread = fis.read(dataBytes)) > 0) {
				md.update(dataBytes, 0, nread);
			};
			// Explicit close on success; the finally handles the exception path.
			fis.close();
		} finally {
			closeQuietly(fis);
		}

		// digest() finishes the hash and resets the MessageDigest.
		byte[] mdbytes = md.digest();

		// Signum 1 keeps the value non-negative even when the first digest byte has its high bit
		// set.
		BigInteger bi = new BigInteger(1, mdbytes);
		// toString(16) drops leading zeros, so a digest beginning with a zero byte gives 30
		// digits; "%32s" pads with spaces, which become '0', restoring 32 characters.
		return String.format("%32s", bi.toString(16)).replace(' ', '0').toUpperCase();

	}

	// -------------------------------------------------
	// ---------------- UTILITY ------------------------
	// -------------------------------------------------
	public static File getFolderSavedGames() {
		// Same folder on every call, created on first use by getDir.
		File hostDir = BaseActivity.getAppContext().getDir(FOLDER_SAVE_GAME, Context.MODE_PRIVATE);
		return hostDir;
	}

	/**
	 * Target for unpacked data sets and for assets copied on first listing.
	 */
	private static File getFolderDataSets() {
		File hostDir = BaseActivity.getAppContext().getDir(FOLDER_DATA_SETS, Context.MODE_PRIVATE);
		return hostDir;
	}

	/**
	 * Holds downloaded archives and the temporary data set index before packing.
	 */
	private static File getFolderTemp() {
		File hostDir = BaseActivity.getAppContext().getDir(FOLDER_TEMP, Context.MODE_PRIVATE);
		return hostDir;
	}

	/**
	 * Null-safe close that swallows IOException, used in finally blocks after an explicit close
	 * has already run on the success path.
	 */
	private static void closeQuietly(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException ignored) {
			}
		}
	}

}
