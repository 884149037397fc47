/*
 * Runs the secrets pool against local servers for secrets and S3, started once before the tests
 * and stopped after them. The tests check that a pool with no password connects as the database
 * user named in the secret. They check that the jasypt encryptors registered by ISGPBEInitializer
 * store a field encrypted and load it as plain text. They also check that the file wrappers put
 * their bytes in S3 instead of the database and read them back in a later session. The S3 client
 * built here reads object ACLs directly to check for public-read grants.
 */
package net.raldarel.common.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.amazonaws.auth.profile.ProfileCredentialsProvider;
import com.amazonaws.services.s3.AmazonS3;
import com.amazonaws.services.s3.AmazonS3ClientBuilder;
import com.amazonaws.services.s3.model.Grant;
import com.amazonaws.services.s3.model.GroupGrantee;
import com.amazonaws.services.s3.model.Permission;

import java.math.BigInteger;

import net.raldarel.common.encryption.ISGPBEInitializer;
import net.raldarel.common.util.PasswordManagerTest;
import net.raldarel.common.util.S3Utility;
import net.raldarel.stubs.S3Stub;
import net.raldarel.stubs.SecretsStub;

import org.hibernate.Session;
import org.jasypt.encryption.pbe.PBEBigIntegerEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.hibernate.encryptor.HibernatePBEEncryptorRegistry;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** Pool "secrets" (password from the database secret), with the secrets and S3 stand-ins up. */
public class SecretsPoolTest {
    /**
     * Encrypting with this password here lets the test decrypt what the registered encryptor
     * stored.
     */
    private static final String PBE_SECRET = "sandbox-pbe-password";
    private static final byte[] BYTES = "stored bytes".getBytes();
    private static SecretsStub secrets;
    private static S3Stub s3;
    private static AmazonS3 client;

    @BeforeClass
    public static void startStandIns() throws Exception {
        secrets = new SecretsStub();
        // The secrets server must be up before any pool needs the database password.
        secrets.start(PasswordManagerTest.SECRETS_PORT);
        s3 = new S3Stub();
        s3.start(18444); // the port the endpoints override in the test resources names for s3
        // Path-style access puts the bucket name in the path instead of the host name, which the
        // local endpoint needs; the credentials profile is the one S3Utility uses by default.
        client = AmazonS3ClientBuilder.standard().withCredentials(new ProfileCredentialsProvider(S3Utility.DEFAULT_CREDENTIALS_PROFILE))
                .withRegion("us-east-1").withPathStyleAccessEnabled(true).build();
        // The buckets are created once for the class: the wrappers write to assets.example and the
        // FTP file to files.example.
        client.createBucket("assets.example");
        client.createBucket("files.example");
    }

    @AfterClass
    public static void stopStandIns() throws Exception {
        s3.stop();
        secrets.stop();
    }

    @Test
    public void poolWithoutPasswordConnectsWithTheDatabaseSecret() {
        PersistenceInterface db = new PersistenceInterface("secrets");
        // current_user is the role of the connection, so a match shows the pool logged in as the
        // user from the secret.
        assertEquals("raldarel", db.getSession().createSQLQuery("select current_user").uniqueResult());
        assertTrue(db.close());
    }

    @Test
    public void encryptedFieldIsStoredEncryptedAndLoadsAsPlainText() {
        StandardPBEStringEncryptor withSecret = new StandardPBEStringEncryptor();
        withSecret.setPassword(PBE_SECRET);
        HibernatePBEEncryptorRegistry registry = ISGPBEInitializer.getRegistry();
        PBEBigIntegerEncryptor bigInts = registry.getPBEBigIntegerEncryptor(ISGPBEInitializer.BIG_INT_ENCRYPTOR);
        // A round trip through the BigInteger encryptor shows that it is registered and working.
        assertEquals(BigInteger.valueOf(1234567), bigInts.decrypt(bigInts.encrypt(BigInteger.valueOf(1234567))));
        // the string encryptor shares the BigInteger one's config and still has its password after it
        assertEquals("plain", registry.getPBEStringEncryptor(ISGPBEInitializer.ENCRYPTOR_NAME).decrypt(withSecret.encrypt("plain")));

        EncryptedNote note = new EncryptedNote();
        note.text = "card 4111";
        PersistenceInterface db = new PersistenceInterface("secrets");
        assertTrue(db.save(note));
        db.close();
        db = new PersistenceInterface("secrets");
        // Native SQL goes around the Hibernate type, so this reads the column exactly as it is
        // stored.
        String stored = (String) db.getSession().createSQLQuery("select text from EncryptedNote where id = :id").setLong("id", note.id).uniqueResult();
        assertFalse(stored.contains("4111"));
        // An encryptor built separately with the same password can read the column, so the stored
        // text can be decrypted without the registry.
        assertEquals("card 4111", withSecret.decrypt(stored));
        // Loading the entity decrypts the field through the registered encryptor.
        assertEquals("card 4111", ((EncryptedNote) db.getSession().get(EncryptedNote.class, note.id)).text);
        db.close();
    }

    @Test
    public void storedFilesGoToS3AndReadBackInANewSession() {
        LOBWrapper lob = new LOBWrapper(BYTES);
        ImageWrapper image = new ImageWrapper(BYTES, "map.png", true);
        S3TestFile file = new S3TestFile("uploads", "notes.txt");
        // The key is read before saveFile, and the assertion after it shows that saving keeps the
        // key instead of making a new one.
        String fileKey = file.getS3Key();
        file.setS3Bucket("files.example");
        assertTrue(file.saveFile("uploads", "notes.txt", BYTES));
        assertEquals(fileKey, file.getS3Key());
        // A LOBWrapper already has an S3 key straight after it is built from bytes.
        assertNotNull(lob.getS3Key());
        PersistenceInterface db = new PersistenceInterface("secrets");
        db.save(lob);
        db.save(image);
        db.save(file);
        assertTrue(db.close());

        db = new PersistenceInterface("secrets");
        Session session = db.getSession();
        // Both blob columns are null, so the bytes are held only in S3.
        assertNull(session.createSQLQuery("select lob from LOBWrapper where id = :id").setLong("id", lob.getId()).uniqueResult());
        assertNull(session.createSQLQuery("select lob from ImageWrapper where id = :id").setLong("id", image.getId()).uniqueResult());
        // getFileBytes gets the bytes back in a session that did not store them.
        assertArrayEquals(BYTES, ((LOBWrapper) session.get(LOBWrapper.class, lob.getId())).getFileBytes());
        assertArrayEquals(BYTES, ((ImageWrapper) session.get(ImageWrapper.class, image.getId())).getFileBytes());
        S3TestFile loaded = (S3TestFile) session.get(S3TestFile.class, file.getId());
        // The loaded file holds no bytes itself, and downloadFile reads them from its bucket.
        assertNull(loaded.getLob());
        assertArrayEquals(BYTES, loaded.downloadFile());
        db.close();

        // The object URL is built path-style from the overridden endpoint, the bucket and the key.
        assertEquals("https://localhost:18444/assets.example/" + lob.getS3Key(), lob.getObjectUrl());
        Grant publicRead = new Grant(GroupGrantee.AllUsers, Permission.Read);
        // The image was built with the public flag set to true and gets a read grant for all
        // users; the lob wrapper, built without that flag, gets none.
        assertTrue(client.getObjectAcl("assets.example", image.getS3Key()).getGrantsAsList().contains(publicRead));
        assertFalse(client.getObjectAcl("assets.example", lob.getS3Key()).getGrantsAsList().contains(publicRead));
        // A missing key gives null instead of an exception.
        assertNull(S3Utility.getS3File(S3Utility.DEFAULT_CREDENTIALS_PROFILE, "assets.example", "missing-key"));
    }
}
