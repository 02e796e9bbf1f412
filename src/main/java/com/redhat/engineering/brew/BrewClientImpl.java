/*
 * Talks to a remote build service over XML-RPC after authenticating with Kerberos. Each public
 * call goes through executeCommand, which first runs login to make sure a session exists. The
 * first login builds a Kerberos service request from either a keytab or the default credentials
 * and sends it to krbLogin. It then decrypts the reply to get a session id and key and replaces
 * the shared client with one whose URL carries them. Later calls reuse that client until
 * getSessionInfo reports the session as expired or unreachable.
 */
package com.redhat.engineering.brew;

import com.redhat.engineering.xmlrpc.XmlRpcClient;
import com.redhat.engineering.xmlrpc.XmlRpcClientBuilder;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.security.auth.kerberos.KeyTab;

import org.apache.commons.codec.binary.Base64;
import org.apache.commons.collections.MapUtils;
import org.apache.commons.lang.ArrayUtils;
import org.apache.xmlrpc.XmlRpcException;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import sun.security.krb5.Credentials;
import sun.security.krb5.KrbApReq;
import sun.security.krb5.KrbAsReqBuilder;
import sun.security.krb5.PrincipalName;

public class BrewClientImpl implements BrewClient {

    private static final Logger LOGGER = LoggerFactory.getLogger(BrewClientImpl.class);

    // brew api methods
    private static final String BREW_LOGIN = "krbLogin";
    private static final String BREW_SESSION_INFO = "getSessionInfo";

    /**
     * Stays null until the first login. It is then replaced by a client whose URL embeds the
     * session id and key, and every command is sent through it.
     */
    private XmlRpcClient client;
    private String serviceName, serverURL;
    /**
     * Left null when no keytab path is given or the file cannot be read; login then falls back to
     * the default Kerberos credentials.
     */
    private KeyTab keyTab;
    private String localService;

    public BrewClientImpl(String serverURL, String serviceName) {
        this(serverURL, serviceName, null, null);
    }

    public BrewClientImpl(String serverURL, String serviceName, String keyTabFileName, String localService) {
        LOGGER.info("Starting Brew client for server url: {}", serverURL);
        this.serviceName = serviceName;
        this.serverURL = serverURL;
        // A null or empty path skips the keytab entirely instead of failing.
        if (keyTabFileName != null && !keyTabFileName.isEmpty()) {
            File keyTabFile = new File(keyTabFileName);
            // An unreadable file is only logged, not thrown, so construction succeeds and
            // authentication later uses default credentials.
            if (keyTabFile.canRead()) {
                this.keyTab = KeyTab.getInstance(keyTabFile);
                this.localService = localService;
            } else {
                LOGGER.error("Unable to read keytab file '{}' for brew", keyTabFileName);
            }
        }
        LOGGER.info("Brew client successfully started");
    }

    /**
     * Runs before every command. A missing client forces a full login, and an existing client is
     * reused only while isBrewSessionActive reports the session as live.
     */
    public void login() throws Exception {
        if (this.client == null) {
            executeBrewLogin();
        } else {
            if (!isBrewSessionActive()) {
                executeBrewLogin();
            }
        }
    }

    @Override
    public Integer buildImage(String name, String version, String arch, String target, String ksFile, String imgType, Map<String, Object> opts) throws Exception {
        List<Object> params = new ArrayList<>();
        params.add(name);
        params.add(version);
        params.add(arch);
        params.add(target);
        params.add(ksFile);
        params.add(imgType);
        // The options map is sent as a seventh positional argument only when it has entries, so an
        // empty or null map yields six arguments.
        if (MapUtils.isNotEmpty(opts)) {
            params.add(opts);
        }

        return executeCommand("buildImage", params.toArray());
    }

    @Override
    public TaskInfo getTaskInfo(Integer taskId) throws Exception {
        return BrewMapper.getInstance().mapTaskInfo(executeCommand("getTaskInfo", taskId));
    }

    @Override
    public String getTaskResult(Integer taskId) throws Exception {
        return executeCommand("getTaskResult", taskId);
    }

    @Override
    public List<Target> getBuildTargets() throws Exception {
        // An empty or null reply returns null rather than an empty list, so callers must check for
        // null.
        Object[] result = executeCommand("getBuildTargets");
        if (ArrayUtils.isEmpty(result)) {
            return null;
        }

        List<Target> targets = new ArrayList<>();
        for (Object ctx : result) {
            targets.add(BrewMapper.getInstance().mapTarget((Map<String, Object>) ctx));
        }
        return targets;
    }

    @Override
    public ImageInfo getImageInfo(Integer imageId, Integer taskId) throws Exception {
        return BrewMapper.getInstance().mapImageInfo(executeCommand("getImageInfo", imageId, taskId));
    }

    @Override
    public List<Package> searchPackages(String tagID, String srpmName) throws Exception {
        Map<String, Object> params = new HashMap<>();
        // The arguments travel as one map carrying the __starstar entry rather than as positional
        // values.
        params.put("__starstar", Boolean.TRUE);
        params.put("tagID", tagID);
        params.put("prefix", srpmName);
        Object[] result = executeCommand("listPackages", params);
        if (ArrayUtils.isEmpty(result)) {
            return null;
        }

        List<Package> packages = new ArrayList<>();
        for (Object ctx : result) {
            packages.add(BrewMapper.getInstance().mapPackageList((Map<String, Object>) ctx));
        }
        return packages;
    }

    @Override
    public Package getPackage(String name) throws Exception {
        // A null reply, such as for an unknown name, gives null instead of a mapped Package.
        Object result = executeCommand("getPackage", name);
        if (result == null) {
            return null;
        }
        return BrewMapper.getInstance().mapPackage((Map<String, Object>) result);
    }

    @Override
    public Package getPackageConfig(String tag, String name) throws Exception {
        Map<String, Object> params = new HashMap<>();
        params.put("__starstar", Boolean.TRUE);
        params.put("tag", tag);
        params.put("pkg", name);
        Object result = executeCommand("getPackageConfig", params);
        if (result == null) {
            return null;
        }
        return BrewMapper.getInstance().mapPackage((Map<String, Object>) result);
    }

    private void executeBrewLogin() throws Exception {
        LOGGER.debug("Login into Brew");

        // The ticket-granting credentials come from the keytab when one was loaded, otherwise from
        // the default credential cache.
        Credentials tgt = null;
        if (keyTab != null) {
            // The principal is built from localService as a service-host name, so a keytab only
            // works when localService was also given.
            PrincipalName princ = new PrincipalName(localService, PrincipalName.KRB_NT_SRV_HST);
            KrbAsReqBuilder builder = new KrbAsReqBuilder(princ, keyTab);
            tgt = builder.action().getCreds();
            // The builder is destroyed once its credentials are taken, releasing the key material
            // it held.
            builder.destroy();
        } else {
            tgt = Credentials.acquireDefaultCreds();
        }

        // A service ticket for serviceName is obtained with the TGT and is needed for both the
        // request and the later decryption.
        Credentials serviceCreds = Credentials.acquireServiceCreds(serviceName, tgt);

        KrbApReq req = new KrbApReq(serviceCreds, true, false, false, null);
        byte[] message = req.getMessage();
        // The request bytes are Base64-encoded so they can be sent as an XML-RPC string.
        String b64Msg = new String(Base64.encodeBase64(message));

        // The unauthenticated client is created only once and points at the bare server URL.
        if (client == null) {
            client = XmlRpcClientBuilder.xmlrpcclient().url(serverURL);
        }

        Object[] loginResult = client.method(BREW_LOGIN).parameter(b64Msg).parameter(null).execute();

        if (loginResult == null || loginResult.length == 0) {
            throw new XmlRpcException("Failed to login into Brew");
        }

        // The second element of the login reply is a Base64 string holding an encrypted private
        // message.
        byte[] priv = Base64.decodeBase64(((String) loginResult[1]).getBytes());

        // The message is decoded through reflection, and setAccessible lets non-public members be
        // called.
        Class<?> clazz = Class.forName("sun.security.krb5.KrbPriv");
        Method getData = clazz.getDeclaredMethod("getData");

        getData.setAccessible(true);
        Constructor<?> constructor = clazz.getDeclaredConstructors()[0];
        // constructor can differ based on number of parameters
        if (constructor.getParameterTypes().length != 8) {
            constructor = clazz.getDeclaredConstructors()[1];
        }

        constructor.setAccessible(true);

        // The private message is decrypted with the service ticket's session key.
        Object krbPriv = constructor.newInstance(new Object[] { priv, tgt, serviceCreds.getSessionKey(), null, null, null, false, false });
        byte[] decResult = (byte[]) getData.invoke(krbPriv);
        // The plain text is space-separated, with the session id as the first token and the
        // session key as the second. For example, "42 k9" yields "?session-id=42&session-key=k9".
        String[] keys = new String(decResult).split(" ");

        client = XmlRpcClientBuilder.xmlrpcclient().url(serverURL + "?session-id=" + keys[0] + "&session-key=" + keys[1]);
    }

    /**
     * Any failure, including a network error, is logged and treated as inactive, which makes login
     * authenticate again rather than propagate the error. A missing "expired" entry also counts as
     * inactive.
     */
    private boolean isBrewSessionActive() {
        try {
            LOGGER.debug("Checking Brew session");

            Map<String, Object> session = client.method(BREW_SESSION_INFO).execute();
            if (session == null || session.isEmpty()) {
                return false;
            }

            Boolean expired = (Boolean) session.get("expired");
            return expired == null ? false : !expired.booleanValue();
        } catch (Exception e) {
            LOGGER.warn("Failed to check current Brew session: {}", e.getMessage());
        }
        return false;
    }

    /**
     * Login and execute given command and returns result.
     *
     * @param command
     *            command name
     * @param params
     *            optional parameters
     * @return a result
     * @throws Exception
     */
    private <T> T executeCommand(String command, Object... params) throws Exception {
        // Each command first checks or renews the session, which costs an extra getSessionInfo
        // round trip when a client already exists.
        login();
        LOGGER.debug("Calling Brew command: {} with the following parameters: {}", command, Arrays.deepToString(params));
        // The method and its parameters are set on the shared client one after another and then
        // sent by execute, so the calls must stay in this order.
        client.method(command);
        if (ArrayUtils.isNotEmpty(params)) {
            for (Object param : params) {
                client.parameter(param);
            }
        }
        return client.execute();
    }
}
