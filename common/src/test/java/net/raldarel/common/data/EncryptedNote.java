package net.raldarel.common.data;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;

import org.hibernate.annotations.Parameter;
import org.hibernate.annotations.Type;

/** An entity with a field encrypted by the encryptor ISGPBEInitializer registers as ENCRYPTOR_NAME. */
@Entity
public class EncryptedNote {
    @Id
    @GeneratedValue
    long id;

    @Type(type = "org.jasypt.hibernate.type.EncryptedStringType",
            parameters = @Parameter(name = "encryptorRegisteredName", value = "strongHibernateStringEncryptor"))
    String text;
}
