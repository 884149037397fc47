package net.raldarel.stubs;

import java.net.URI;

import org.eclipse.jetty.util.component.AbstractLifeCycle;
import org.gaul.s3proxy.AuthenticationType;
import org.gaul.s3proxy.S3Proxy;
import org.jclouds.ContextBuilder;
import org.jclouds.blobstore.BlobStoreContext;

/**
 * Stands in for Amazon S3: S3Proxy over HTTPS on localhost with jclouds' in-memory ("transient")
 * store, so every start begins empty. It accepts any credentials.
 */
public class S3Stub {
    private S3Proxy proxy;
    private BlobStoreContext context;

    public void start(int port) throws Exception {
        context = ContextBuilder.newBuilder("transient").credentials("identity", "credential").build(BlobStoreContext.class);
        proxy = S3Proxy.builder().blobStore(context.getBlobStore()).awsAuthentication(AuthenticationType.NONE, null, null)
                .secureEndpoint(URI.create("https://127.0.0.1:" + port)).sslContext(Stubs.sslContext()).build();
        proxy.start();
        while (!AbstractLifeCycle.STARTED.equals(proxy.getState())) {
            Thread.sleep(10);
        }
    }

    public void stop() throws Exception {
        proxy.stop();
        context.close();
    }
}
