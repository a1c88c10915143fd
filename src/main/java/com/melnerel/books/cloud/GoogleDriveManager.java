/*
 * Connects the app to a user's Google Drive and moves its book files to and from it. connectDrive
 * builds one account credential, one Drive REST client and one Play services sign-in client on
 * first use and reuses them. Each public data method first checks that all three are usable and
 * that an account is selected. Folder lookup finds a named folder either in the hidden app data
 * space or under the user's Drive root, whose id is cached until init or disconnect clears it.
 * Authorization errors the user can fix go to the intent delegate, and the request code it returns
 * is matched later in onActivityResult.
 */
package com.melnerel.books.cloud;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.MainThread;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.api.client.extensions.android.http.AndroidHttp;
import com.google.api.client.extensions.android.json.AndroidJsonFactory;
import com.google.api.client.googleapis.extensions.android.gms.auth.GoogleAccountCredential;
import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.googleapis.media.MediaHttpDownloader;
import com.google.api.client.googleapis.media.MediaHttpUploader;
import com.google.api.client.http.HttpTransport;
import com.google.api.client.http.InputStreamContent;
import com.google.api.client.json.JsonFactory;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;
import com.melnerel.books.App;
import com.melnerel.books.data.ICompletionEventListener;
import com.melnerel.books.utils.Log;
import com.melnerel.books.utils.files.FileUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;

import unnamed.CloudDataCollection;
import unnamed.DownloadProgressForwarder;
import unnamed.GoogleConnectionHandler;
import unnamed.UploadProgressLogger;

/**
 * State is kept in plain fields shared by the main-thread callbacks and the worker-thread data
 * methods.
 */
public class GoogleDriveManager implements ICloudFileManager {

	private static final String logTag = "GoogleDriveManager";

	/**
	 * Release builds (App.DEBUG false) keep books in the appDataFolder space under the
	 * drive.appdata scope. Debug builds use the full drive scope and a folder under the visible
	 * Drive root. The flag picks the OAuth scope in connectDrive, the search space in queries and
	 * the parent used when creating folders.
	 */
	private static final boolean useAppDataFolder = !App.DEBUG;

	/**
	 * Created once per instance and shared with the Drive client that connectDrive builds.
	 */
	private final HttpTransport httpTransport = AndroidHttp.newCompatibleTransport();
	private final JsonFactory jsonFactory = new AndroidJsonFactory();

	/**
	 * Used both to start the sign-in intent and to recognise its result in onActivityResult.
	 */
	private final int signInRequestCode;
	/**
	 * Registered on the GoogleApiClient as its connection and failure callbacks. connectDrive
	 * hands it the current listener, and disconnectAndUnregister detaches it.
	 */
	private final GoogleConnectionHandler signInHandler;

	/**
	 * Created by the first connectDrive and kept for the life of the instance. Whether it has a
	 * selected account decides whether data calls may run.
	 */
	@Nullable private GoogleAccountCredential accountCredential;

	@Nullable private Drive driveService;

	/**
	 * Drive root id, filled by findFolderId only outside app data mode. It is cleared whenever the
	 * account may change.
	 */
	@Nullable private String rootFolderId;

	@Nullable private GoogleApiClient googleApiClient;

	/**
	 * Account email set by init or by a successful sign-in result and cleared by
	 * disconnectAndUnregister. connectDrive copies it into the credential.
	 */
	private String accountName;

	private ICloudIntentDelegate intentDelegate;
	@NonNull
	private final Context context;

	public GoogleDriveManager(@NonNull Context context, int signInRequestCode) {
		this.context = context;
		signInHandler = new GoogleConnectionHandler(signInRequestCode);
		this.signInRequestCode = signInRequestCode;
	}

	@Override
	public void setCloudIntentDelegate(ICloudIntentDelegate intentDelegate) {
		this.intentDelegate = intentDelegate;
	}

	@Override
	public void init(@Nullable String accountName, boolean silent) {
		if (accountName != null && accountName.length() > 0) {
			this.accountName = accountName;
			rootFolderId = null;
			connectDrive(new ICloudConnectionListener() {

				@Override
				public boolean shouldTryToResolveErrors() {
					return !silent;
				}

				@Override
				public void onConnected() {

				}

				@Override
				public void onConnectionFailed(@Nullable PendingIntent pendingIntent) {

				}
			});
		}
	}

	@Override
	public boolean isReadyForDataSync() {
		return googleApiClient != null && googleApiClient.isConnected() && hasSelectedAccount();
	}

	@Nullable
	@Override
	public String getCloudAccountId() {
		return accountCredential != null? accountCredential.getSelectedAccountName(): null;
	}

	@Override
	public boolean enable(@NonNull final Activity activity) {
		boolean accountEnsured;
		if (accountCredential != null && googleApiClient != null && googleApiClient.isConnected()) {
			accountEnsured = ensureAccount(activity);
		} else {
			accountEnsured = false;
			connectDrive(new ICloudConnectionListener() {

				@Override
				public void onConnected() {
					ensureAccount(activity);
				}

				@Override
				public void onConnectionFailed(@Nullable PendingIntent pendingIntent) {

				}

				@Override
				public boolean shouldTryToResolveErrors() {
					return true;
				}
			});
		}
		return accountEnsured;
	}

	/**
	 * Always returns true: either the credential already names an account, or the sign-in picker
	 * is launched, and launchAccountPicker always returns true.
	 */
	private boolean ensureAccount(@NonNull Activity activity) {
		return accountCredential != null && accountCredential.getSelectedAccountName() != null
				|| launchAccountPicker(activity);
	}

	@Override
	public void onActivityCreate(@NonNull Activity activity) {
		Log.v(logTag, "onActivityCreate");
		signInHandler.setActivity(activity);
	}

	@Override
	@MainThread
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == signInRequestCode) {
			return handleAccountPickerResult(resultCode, data);
		}
		if (requestCode == pendingRequestCode) {
			return isResultOk(resultCode);
		}
		return false;
	}

	@Override
	public void onActivityDestroy() {
		// Drops the activity reference so the handler holds none after the activity is gone.
		signInHandler.setActivity((Activity)null);
	}

	@Override
	public void disconnectAndUnregister(@NonNull final ICompletionEventListener listener) {
		accountName = null;
		rootFolderId = null;
		if (accountCredential != null) {
			accountCredential.setSelectedAccountName(null);
		}
		if (googleApiClient != null && googleApiClient.isConnected()) {
			googleApiClient.unregisterConnectionCallbacks(signInHandler);
			googleApiClient.unregisterConnectionFailedListener(signInHandler);
			googleApiClient.clearDefaultAccountAndReconnect()
					.setResultCallback(status -> {
						Log.i(logTag, "clearDefaultAccountAndReconnect: " + status);
						listener.onComplete();
					});
		} else {
			listener.onComplete();
		}
	}

	@NonNull
	@WorkerThread
	@Override
	public CloudDataCollection getFilesFromCloud(@NonNull String rootFolderName, @NonNull String[] excludeMimeTypes) {
		CloudDataCollection dataCollection = new CloudDataCollection();
		try {
			Log.v(logTag, "getFilesFromCloud: " + Log.isMainThread());
			if (driveService != null && hasSelectedAccount() && googleApiClient != null && googleApiClient.isConnected()) {
				String folderId = findFolderId(driveService, rootFolderName, useAppDataFolder);
				Log.v(logTag, "booksFolderId = " + folderId);
				if (folderId == null) {
					dataCollection.setRootFolder(false);
					dataCollection.setSuccess(true);
				} else {
					dataCollection.setRootFolder(true);
					ArrayList<File> files = listFilesInFolder(driveService, folderId);
					if (files != null) {
						dataCollection.setSuccess(true);
						Log.d(logTag, "getFilesInFolder: " + files.size());
						for (File driveFile : files) {
							dataCollection.getItems().add(toCloudFileInfo(driveFile));
						}
					} else {
						dataCollection.setSuccess(false);
						Log.e(logTag, "Failed to get folder contents");
					}
				}
			} else {
				Log.e(logTag, "Cloud is not ready");
			}
		} catch (UserRecoverableAuthIOException e) {
			Log.e(logTag, "Got resolvable error", e);
			handleRecoverableError(e);
			dataCollection.setTryingToResolveError(true);
		} catch (IOException e) {
			Log.e(logTag, "No connection", e);
			dataCollection.setSuccess(false);
		} catch (IllegalArgumentException e) {
			Log.e(logTag, "Not authorized", e);
		}
		return dataCollection;
	}

	@Nullable
	@WorkerThread
	@Override
	public String uploadFileToCloud(@NonNull java.io.File file, @NonNull String rootFolder,
									@NonNull String title, @Nullable Map<String, String> customProperties) {
		String result = null;
		if (driveService != null
				&& hasSelectedAccount()
				&& googleApiClient != null
				&& googleApiClient.isConnected()) {
			try {
				String booksFolderId = findFolderId(driveService, rootFolder, useAppDataFolder);
				if (booksFolderId == null) {
					// getOrCreateFolder always creates, so only the lookup above keeps an existing
					// folder from being duplicated.
					booksFolderId = getOrCreateFolder(driveService, rootFolder, useAppDataFolder);
				}
				if (booksFolderId != null) {
					result = uploadFile(driveService, title, file, booksFolderId, customProperties);
				}
			} catch (UserRecoverableAuthIOException e) {
				Log.e(logTag, "uploadFileToCloud", e);
				handleRecoverableError(e);
			} catch (IOException e) {
				Log.e(logTag, "No connection", e);
			} catch (IllegalArgumentException e) {
				Log.e(logTag, "Not authorized", e);
			}
		} else {
			Log.e(logTag, "Cloud is not ready");
		}
		return result;
	}

	@WorkerThread
	@Nullable
	@Override
	public String downloadFile(@NonNull String cloudId, @NonNull String localFilesRoot, @Nullable CharSequence title,
							   @Nullable final Integer chunkSize, @Nullable final IDownloadProgressListener progressListener) {
		Log.v(logTag, "downloadFile: " + title + "(" + cloudId + ") to " + localFilesRoot + "; " + Log.isMainThread());
		String downloadedLocalFile = null;
		if (driveService != null && hasSelectedAccount()
				&& googleApiClient != null && googleApiClient.isConnected()) {
			if (TextUtils.isEmpty(localFilesRoot) || TextUtils.isEmpty(cloudId)) {
				Log.e(logTag, "Incorrect cloudItem parameters: " + cloudId + "; " + title + "; " + localFilesRoot);
			} else {
				try {
					downloadedLocalFile = downloadFileTo(driveService, localFilesRoot, cloudId, title, chunkSize, progressListener);
				} catch (UserRecoverableAuthIOException e) {
					Log.e(logTag, "Failed to download", e);
					handleRecoverableError(e);
				}
			}
		} else {
			Log.e(logTag, "Cloud is not ready");
		}
		return downloadedLocalFile;
	}

	@Nullable
	@Override
	public Map<String, String> getFileCustomProperties(@NonNull String cloudId) {
		Map<String, String> result = null;
		if (driveService != null && hasSelectedAccount()
				&& googleApiClient != null && googleApiClient.isConnected()) {
			try {
				result = getFileProperties(driveService, cloudId);
			} catch (UserRecoverableAuthIOException e) {
				Log.e(logTag, "Failed", e);
				handleRecoverableError(e);
			}
		} else {
			Log.e(logTag, "Cloud is not ready");
		}
		return result;
	}

	@Override
	@WorkerThread
	public boolean deleteFile(@NonNull String cloudId) {
		boolean result = false;
		if (driveService != null && hasSelectedAccount()
				&& googleApiClient != null && googleApiClient.isConnected()) {
			result = deleteFileById(driveService, cloudId);
		}
		return result;
	}

	/**
	 * Objects are built only on first use, so the scope chosen then holds for the instance. Each
	 * call puts the current accountName into the credential and replaces the handler's listener,
	 * so only the latest caller is notified. connect is skipped on a connected client, so this
	 * call then produces no new connection callback.
	 */
	private void connectDrive(@NonNull ICloudConnectionListener listener) {
		if (accountCredential == null) {
			accountCredential = GoogleAccountCredential.usingOAuth2(
					context,
					Collections.singletonList(useAppDataFolder?
							"https://www.googleapis.com/auth/drive.appdata": "https://www.googleapis.com/auth/drive"));
		}
		accountCredential.setSelectedAccountName(accountName);

		if (driveService == null) {
			// The system property drive.root.url points the client at a Drive stand-in server.
			driveService = new Drive.Builder(httpTransport, jsonFactory, accountCredential)
					.setRootUrl(System.getProperty("drive.root.url", Drive.DEFAULT_ROOT_URL)).build();
		}

		signInHandler.setConnectionListener(listener);

		if (googleApiClient == null) {
			// Only the email is requested; handleAccountPickerResult reads it to name the
			// credential's account.
			GoogleSignInOptions gso = new GoogleSignInOptions.Builder()
					.requestEmail()
					.build();
			googleApiClient = new GoogleApiClient.Builder(context)
					.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
					.addConnectionCallbacks(signInHandler)
					.addOnConnectionFailedListener(signInHandler)
					.build();
		}
		if (!googleApiClient.isConnected()) {
			googleApiClient.connect();
		}
	}


	/**
	 * Checks the resolved account object on the credential, not only its name.
	 */
	private boolean hasSelectedAccount() {
		return accountCredential != null && accountCredential.getSelectedAccount() != null;
	}

	/**
	 * Returns true only for RESULT_OK with a signed-in account while a credential exists. In that
	 * case the email becomes both accountName and the credential's account. A cancelled sign-in, a
	 * result without an account, or a result that arrives before connectDrive made the credential
	 * returns false and changes nothing.
	 */
	private boolean handleAccountPickerResult(int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
			if (result.getSignInAccount() != null) {
				String selectedAccountName = result.getSignInAccount().getEmail();
				Log.d(logTag, "selected accountName = " + selectedAccountName);
				if (accountCredential != null) {
					this.accountName = selectedAccountName;
					accountCredential.setSelectedAccountName(accountName);
					return accountCredential.getSelectedAccountName() != null;
				}
			}
		}
		return false;
	}

	/**
	 * Builds the intent from the shared googleApiClient, so connectDrive must have run first. The
	 * outcome comes back through onActivityResult under signInRequestCode.
	 */
	private boolean launchAccountPicker(@NonNull Activity activity) {
		Log.d(logTag, "AccountPicker");
		Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(googleApiClient);
		activity.startActivityForResult(signInIntent, signInRequestCode);
		return true;
	}

	@Nullable
	@WorkerThread
	private String findFolderId(@NonNull Drive driveService, @NonNull String rootFolderName, boolean isAppDataFolder) throws IOException, UserRecoverableAuthIOException {
		String folderId = null;
		if (isAppDataFolder) {
			folderId = findFolderInParent(driveService, rootFolderName, null);
		} else {
			if (rootFolderId == null) {
				rootFolderId = getRootFolderId(driveService);
			}
			if (rootFolderId != null) {
				folderId = findFolderInParent(driveService, rootFolderName, rootFolderId);
			} else {
				Log.e(logTag, "driveRootId = null!");
			}
		}
		return folderId;
	}

	@Nullable
	@WorkerThread
	private String getRootFolderId(@NonNull Drive driveService) throws IOException, UserRecoverableAuthIOException {
		try {
			// Asking only for the id field keeps the response to the single value used.
			File root = driveService.files().get("root").setFields("id").execute();
			return root != null ? root.getId() : null;
		} catch (UserRecoverableAuthIOException e) {
			throw e;
		} catch (IOException e) {
			Log.e(logTag, "Failed to get root id", e);
			throw e;
		}
	}

	@Nullable
	@WorkerThread
	private String findFolderInParent(@NonNull Drive driveService, @NonNull String folderName, @Nullable String parentFolderId) throws UserRecoverableAuthIOException, IOException {
		return findFileIdByName(driveService, folderName, parentFolderId, true);
	}

	@Nullable
	@WorkerThread
	private String findFileIdByName(@NonNull Drive driveService, @NonNull String fileName, @Nullable String parentFolderId, boolean isFolder) throws UserRecoverableAuthIOException, IOException {
		String booksFolderId = null;
		String operator = isFolder ? "=" : "!=";
		// backslashes and quotes must be escaped inside a Drive query literal
		String escapedName = fileName.replace("\\", "\\\\").replace("'", "\\'");
		String query = String.format("name='%s' and trashed = false and mimeType %s '%s'", escapedName, operator, "application/vnd.google-apps.folder");
		if (parentFolderId != null) {
			query += String.format(" and '%s' in parents ", parentFolderId);
		}
		Drive.Files.List request = driveService.files().list()
				.setFields("nextPageToken, files(id, name, size, trashed, mimeType, parents)")
				.setQ(query);
		// Items in appDataFolder are only returned when that space is named in the request.
		if (useAppDataFolder) {
			request.setSpaces("appDataFolder");
		}
		FileList files = request.execute();
		List<File> filesList = files != null? files.getFiles(): null;
		if (filesList != null) {
			Log.v(logTag, "getExistingRootSubfolderId: files: " + filesList.size());
			for (File file : filesList) {
				// The server's match is checked again with an exact, case-sensitive comparison
				// before the id is taken.
				if (fileName.equals(file.getName())) {
					Log.v(logTag, "getExistingFileId: " + file);
					booksFolderId = file.getId();
				}
			}
		}
		return booksFolderId;
	}

	@Nullable
	@WorkerThread
	private String getOrCreateFolder(@NonNull Drive driveService, @NonNull String folderName, boolean isAppDataFolder) throws UserRecoverableAuthIOException {
		return createFolder(driveService, folderName,
				isAppDataFolder? Collections.singletonList("appDataFolder"): null);
	}

	@Nullable
	@WorkerThread
	private String createFolder(@NonNull Drive driveService, @NonNull String folderName, @Nullable List<String> parents) throws UserRecoverableAuthIOException {
		String folderId = null;
		File folderMetadata = new File()
			.setName(folderName)
			.setMimeType("application/vnd.google-apps.folder");
		if (parents != null) {
			folderMetadata.setParents(parents);
		}
		try {
			File folder = driveService.files().create(folderMetadata).execute();
			if (folder != null) {
				folderId = folder.getId();
			}
		} catch (UserRecoverableAuthIOException e) {
			throw e;
		} catch (IOException e) {
			Log.e(logTag, "Failed to create folder", e);
		}

		return folderId;
	}

	@Nullable
	@WorkerThread
	private ArrayList<File> listFilesInFolder(@NonNull Drive driveService, @NonNull String folderId) throws UserRecoverableAuthIOException {
		ArrayList<File> files = null;
		try {
			// Every page is requested by following nextPageToken until no further page is left.
			String query = String.format("trashed = false and mimeType != 'application/vnd.google-apps.folder' "
					+ " and '%s' in parents ", folderId);
			Drive.Files.List request = driveService.files().list()
					.setFields("nextPageToken, files(id, name, size, trashed, mimeType, parents, properties)")
					.setQ(query);
			if (useAppDataFolder) {
				request.setSpaces("appDataFolder");
			}

			String pageToken = null;
			do {
				FileList result = request.setPageToken(pageToken).execute();
				List<File> fileList = result != null? result.getFiles(): null;
				if (fileList != null) {
					if (files == null) {
						files = new ArrayList<>();
					}
					for (File file : fileList) {
						files.add(file);
					}
				}
				pageToken = result != null? result.getNextPageToken(): null;
			} while (pageToken != null);
		} catch (UserRecoverableAuthIOException e) {
			throw e;
		} catch (IOException e) {
			Log.e(logTag, "Failed to get folder contents", e);
		}
		return files;
	}

	@Nullable
	@WorkerThread
	private String uploadFile(@NonNull Drive driveService, @NonNull String fileName, @NonNull java.io.File localFile,
							  @NonNull String rootFolder, @Nullable Map<String, String> customProperties) throws UserRecoverableAuthIOException {
		String result = null;
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(localFile));
		} catch (FileNotFoundException e) {
			Log.e(logTag, "Failed to get file stream", e);
		}
		if (in != null) {
			Drive.Files.Create request;

			InputStreamContent mediaContent = new InputStreamContent(null, in);
			mediaContent.setLength(localFile.length());

			File file = new File()
					.setName(fileName)
					.setParents(Collections.singletonList(rootFolder));
			if (customProperties != null) {
				// Values longer than getPropertyMaxLength() are cut to one character less than
				// that limit, and the caller's map is changed in place. Example: a 70-character
				// value exceeds 62 and is stored as its first 61 characters; a value of exactly 62
				// is kept.
				for (Map.Entry<String, String> entry : customProperties.entrySet()) {
					if (entry.getValue().length() > getPropertyMaxLength()) {
						customProperties.put(entry.getKey(), entry.getValue().substring(0, getPropertyMaxLength() - 1));
					}
				}
				file.setProperties(customProperties);
			}

			File uploadedFile = null;
			try {
				request = driveService.files().create(file, mediaContent);
				if (localFile.length() > 5*1024*1024) {
					MediaHttpUploader uploader = request.getMediaHttpUploader();
					uploader.setDirectUploadEnabled(false);
					uploader.setProgressListener(new UploadProgressLogger());
				}
				uploadedFile = request.execute();
			} catch (UserRecoverableAuthIOException e) {
				throw e;
			} catch (IOException e) {
				Log.e(logTag, "No connection", e);
			} catch (IllegalArgumentException e) {
				Log.e(logTag, "Not authorized", e);
			} finally {
				new FileUtils().closeClosable(in);
			}
			if (uploadedFile != null) {
				result = uploadedFile.getId();
				Log.v(logTag, "Uploaded: id = " + result + "; file = " + localFile.getName());
			}
		}
		return result;
	}

	@Nullable
	@WorkerThread
	private String downloadFileTo(@NonNull Drive driveService, @NonNull String folderRoot, @NonNull String cloudId,
							  @Nullable CharSequence title, @Nullable final Integer chunkSize, @Nullable final IDownloadProgressListener progressListener) throws UserRecoverableAuthIOException {
		String result = null;
		// The destination directory is created first so that FileOutputStream can create the file
		// inside it.
		new FileUtils().createDirIfNotExists(folderRoot);
		FileOutputStream out = null;
		String filepath = null;
		try {
			Drive.Files.Get request = driveService.files().get(cloudId);

			String fileTitle = title != null ? title.toString() : null;
			if (fileTitle == null) {
				// The same request object that fetches the metadata later downloads the media.
				File fileMetadata = request.execute();
				fileTitle = fileMetadata != null? fileMetadata.getName(): null;
			}

			if (fileTitle == null) {
				return null;
			}

			// Example: the title ../x.epub under /data/books resolves to /data/x.epub. That path
			// does not start with /data/books/, so nothing is written.
			if (!isInsideFolder(folderRoot, new java.io.File(folderRoot, fileTitle))) {
				Log.e(logTag, "File name leads outside of destination folder: " + fileTitle);
				return null;
			}

			filepath = folderRoot + java.io.File.separator + fileTitle;
			Log.v(logTag, "downloadFile: " + filepath + "; " + Log.isMainThread());
			out = new FileOutputStream(filepath);
			MediaHttpDownloader downloader = request.getMediaHttpDownloader()
					.setProgressListener(new DownloadProgressForwarder(progressListener));
			// Without a chunk size the downloader keeps its own default.
			if (chunkSize != null) downloader.setChunkSize(chunkSize);
			request.executeMediaAndDownloadTo(out);
			// A cancellation reported only after the transfer still gives null, even though the
			// file was written.
			if (progressListener == null || !progressListener.isCancelled()) {
				result = filepath;
			}
		} catch (UserRecoverableAuthIOException e) {
			throw e;
		} catch (FileNotFoundException e) {
			Log.e(logTag, "Destination is not accessible: " + filepath, e);
		} catch (IOException e) {
			Log.e(logTag, "No connection", e);
		} catch (IllegalArgumentException e) {
			Log.e(logTag, "Not authorized", e);
		} catch (CancellationException e) {
			Log.v(logTag, "Cancelled");
		} finally {
			new FileUtils().closeClosable(out);
		}
		// The file length is read only for the log line, and only when logging is enabled.
		if (Log.isEnabled() && result != null) {
			java.io.File downloadedFile = new java.io.File(result);
			Log.v(logTag, "Downloaded file: " + result + " [" + downloadedFile.length() + "]");
		}
		return result;
	}

	/**
	 * Compares canonical paths, so .. segments and symbolic links are resolved before the check.
	 * The trailing separator stops a sibling such as /data/books2 from passing as inside
	 * /data/books. A failed canonicalisation throws IOException, which downloadFileTo handles like
	 * a connection error.
	 */
	private boolean isInsideFolder(@NonNull String folder, @NonNull java.io.File target) throws IOException {
		String base = new java.io.File(folder).getCanonicalPath();
		if (!base.endsWith(java.io.File.separator)) {
			base += java.io.File.separator;
		}
		return target.getCanonicalPath().startsWith(base);
	}

	@Nullable
	@WorkerThread
	private Map<String, String> getFileProperties(@NonNull Drive driveService, @NonNull String cloudId)
			throws UserRecoverableAuthIOException
	{
		Map<String, String> result = null;
		try {
			File driveFile = driveService.files().get(cloudId)
					.setFields("id, name, size, trashed, mimeType, parents, properties")
					.execute();
			result = driveFile != null? driveFile.getProperties(): null;
		} catch (UserRecoverableAuthIOException e) {
			throw e;
		} catch (IOException e) {
			Log.e(logTag, "No connection", e);
		} catch (IllegalArgumentException e) {
			Log.e(logTag, "Not authorized", e);
		}
		return result;
	}

	@WorkerThread
	private boolean deleteFileById(@NonNull Drive driveService, @NonNull String cloudId) {
		boolean result = false;
		try {
			Log.v(logTag, "deleting...");
			driveService.files().delete(cloudId).execute();
			result = true;
		} catch (IllegalArgumentException e) {
			Log.e(logTag, "Not authorized", e);
			// reported like a successful deletion
			result = true;
		} catch (IOException e) {
			Log.e(logTag, "No connection");
		}
		return result;
	}

	/**
	 * Hands the resolution intent to the delegate and stores the request code it returns, so
	 * onActivityResult can recognise the outcome. Without a delegate the error is only logged and
	 * the stored code stays as it was.
	 */
	private void handleRecoverableError(@NonNull UserRecoverableAuthIOException e) {
		if (intentDelegate != null) {
			pendingRequestCode = intentDelegate.onGotCloudSpecificIntentToRun(e.getIntent());
		} else {
			Log.e(logTag, "UserRecoverableAuthIOException: delegate == null");
		}
	}

	@NonNull
	private CloudDataCollection.CloudBookInfo toCloudFileInfo(@NonNull File file) {
		return new CloudDataCollection.CloudBookInfo(
				file.getName(),
				file.getFileExtension(),
				file.getSize() == null? 0: file.getSize(),
				file.getId(),
				file.getProperties());
	}
	/**
	 * Request code last returned by the delegate; it stays 0 until the first recoverable error.
	 */
	private int pendingRequestCode = 0;

	private boolean isResultOk(int resultCode) {
		return resultCode == Activity.RESULT_OK;
	}

	@Override
	public int getPropertyMaxLength() {
		return 62;
	}

}
