/*
 * On class load, builds one password-based config from the PasswordManager PBE password and
 * applies it to a string encryptor and a BigInteger encryptor. Both are then registered with the
 * jasypt Hibernate registry under the names in the static fields below. Touching the class, for
 * example by calling getRegistry, is what runs the registration, so it has to happen before
 * anything looks the encryptors up by those names.
 */
package net.raldarel.common.encryption;

import net.raldarel.common.util.PasswordManager;

import org.apache.log4j.Logger;
import org.jasypt.encryption.pbe.StandardPBEBigIntegerEncryptor;
import org.jasypt.encryption.pbe.StandardPBEStringEncryptor;
import org.jasypt.encryption.pbe.config.SimplePBEConfig;
import org.jasypt.hibernate.encryptor.HibernatePBEEncryptorRegistry;

public class ISGPBEInitializer {
    private static Logger log = Logger.getLogger(ISGPBEInitializer.class);
    private static HibernatePBEEncryptorRegistry registry;
    
    public static String ENCRYPTOR_NAME = "strongHibernateStringEncryptor";
    public static String BIG_INT_ENCRYPTOR = "BigIntegerEncryptor";
    public static String VALIDATION_WORD = "main";
    
    static {
        final StandardPBEStringEncryptor strongEncryptor = new StandardPBEStringEncryptor();
        final StandardPBEBigIntegerEncryptor bigIntEncryptor = new StandardPBEBigIntegerEncryptor();
        // Both encryptors share this one config, so they encrypt with the same password.
        SimplePBEConfig pbeConfig = new SimplePBEConfig();
        
        registry = HibernatePBEEncryptorRegistry.getInstance(); 
        pbeConfig.setPassword(PasswordManager.getInstance().getPBEPassword());
        strongEncryptor.setConfig(pbeConfig);
        bigIntEncryptor.setConfig(pbeConfig);
        // The registration uses the names as they are at class load, and later changes to these
        // public non-final fields do not register the encryptors again.
        registry.registerPBEStringEncryptor(ENCRYPTOR_NAME, strongEncryptor);
        registry.registerPBEBigIntegerEncryptor(BIG_INT_ENCRYPTOR, bigIntEncryptor);
    }

    public static HibernatePBEEncryptorRegistry getRegistry() {
        return registry;
    }
    
}
