package net.raldarel.common.util;

import java.io.ByteArrayInputStream;
import java.util.UUID;

import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.CannedAccessControlList;
import com.amazonaws.services.s3.model.ObjectMetadata;
import com.amazonaws.services.s3.model.PutObjectRequest;
import com.amazonaws.util.IOUtils;

import org.apache.log4j.Logger;

/**
 * Stores and reads files in S3 with the credentials of a shared profile. Every call logs its
 * failure and returns null, so callers can fall back to the database.
 */
public class S3Utility {
	private static Logger log = Logger.getLogger(S3Utility.class);

	/**
	 * The shared credentials profile; PasswordManager maps it to the environment of the secrets.
	 */
	public static final String DEFAULT_CREDENTIALS_PROFILE = "sandbox-rwsa";

	private static final String DEFAULT_REGION = "us-east-1";

	private static AmazonS3 getClient(String profile) {
		return AmazonS3ClientBuilder.standard().withCredentials(new ProfileCredentialsProvider(profile))
				.withRegion(DEFAULT_REGION).withPathStyleAccessEnabled(true).build();
	}

	/**
	 * Puts the bytes under the key, or under a new key when it is null, and returns the key. The
	 * object is public-read when allowPublicAccess is set.
	 */
	public static String saveS3File(String profile, String bucket, byte[] file, String key, boolean allowPublicAccess, String fileName) {
		try {
			String s3Key = key != null ? key : getUuidFileNamePath();
			ObjectMetadata metadata = new ObjectMetadata();
			metadata.setContentLength(file.length);
			if (fileName != null) {
				metadata.setContentDisposition("filename=\"" + fileName + "\"");
			}
			PutObjectRequest request = new PutObjectRequest(bucket, s3Key, new ByteArrayInputStream(file), metadata);
			if (allowPublicAccess) {
				request.setCannedAcl(CannedAccessControlList.PublicRead);
			}
			getClient(profile).putObject(request);
			return s3Key;
		} catch (Exception e) {
			log.error(e, e);
			return null;
		}
	}

	/**
	 * Returns the bytes of the object, or null when it can't be read.
	 */
	public static byte[] getS3File(String profile, String bucket, String key) {
		try {
			return IOUtils.toByteArray(getClient(profile).getObject(bucket, key).getObjectContent());
		} catch (Exception e) {
			log.error(e, e);
			return null;
		}
	}

	public static String getObjectUrl(String bucket, String key) {
		return getClient(DEFAULT_CREDENTIALS_PROFILE).getUrl(bucket, key).toString();
	}

	public static String getUuidFileNamePath() {
		return UUID.randomUUID().toString();
	}
}
