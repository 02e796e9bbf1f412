/*
 * Stand-in for the Brew (Koji) hub's XML-RPC service: the hub is a build system that commands builder
 * machines and is not rebuilt. krbLogin verifies the AP-REQ with the service keytab (Apache Kerby) and
 * answers a KRB-PRIV (sealed with the ticket's session key) holding "<session-id> <session-key>";
 * getSessionInfo answers for the session named in the request URL. buildImage records a task and its
 * image; nothing is built. Targets, tags and packages come from a data file, one per line, tab separated:
 *   target  <id>  <name>
 *   package <id>  <name>  <owner id>  <owner name>  <tag id>  <tag name>     (a package in a tag)
 */
package com.redhat.engineering.stubs;

import java.io.File;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.kerby.kerberos.kerb.common.EncryptionUtil;
import org.apache.kerby.kerberos.kerb.keytab.Keytab;
import org.apache.kerby.kerberos.kerb.request.ApRequest;
import org.apache.kerby.kerberos.kerb.type.EncKrbPrivPart;
import org.apache.kerby.kerberos.kerb.type.KerberosTime;
import org.apache.kerby.kerberos.kerb.type.KrbPriv;
import org.apache.kerby.kerberos.kerb.type.ap.ApReq;
import org.apache.kerby.kerberos.kerb.type.base.EncryptionKey;
import org.apache.kerby.kerberos.kerb.type.base.HostAddress;
import org.apache.kerby.kerberos.kerb.type.base.KeyUsage;
import org.apache.kerby.kerberos.kerb.type.base.PrincipalName;

public class BrewHubStub extends XmlRpcStub {

    private final Keytab keytab;
    private final List<String[]> targets = new ArrayList<>();
    private final List<String[]> packages = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<Integer, Map<String, Object>> tasks = new HashMap<>();
    private final Map<Integer, Map<String, Object>> images = new HashMap<>();
    private int logins;

    public BrewHubStub(int port, File serviceKeytab, Path data) throws Exception {
        super(port);
        keytab = Keytab.loadKeytab(serviceKeytab);
        for (String line : Files.readAllLines(data)) {
            String[] fields = line.split("\t");
            (fields[0].equals("target") ? targets : packages).add(fields);
        }
    }

    /** @return how many times krbLogin was called */
    public int logins() {
        return logins;
    }

    @Override
    @SuppressWarnings("unchecked")
    protected Object call(String method, Object[] params, String query) throws Exception {
        Map<String, Object> kwargs = params.length > 0 && params[0] instanceof Map ? (Map<String, Object>) params[0] : Map.of();
        switch (method) {
        case "krbLogin":
            logins++;
            String session = (sessions.size() + 1) + " " + UUID.randomUUID();
            sessions.put(session.split(" ")[0], session.split(" ")[1]);
            return new Object[] { "", Base64.getEncoder().encodeToString(seal(session.getBytes(), sessionKey((String) params[0]))) };
        case "getSessionInfo":
            return session(query) == null ? Map.of() : Map.of("session-id", session(query), "expired", false);
        case "buildImage":
            if (session(query) == null) {
                throw new Exception("ActionNotAllowed: you must be logged in for this operation");
            }
            if (targets.stream().noneMatch(t -> t[2].equals(params[3]))) {
                throw new Exception("GenericError: unknown build target: " + params[3]);
            }
            int task = tasks.size() + 1;
            int image = images.size() + 100;
            tasks.put(task, Map.of("id", task, "method", "image", "state", 2, "arch", params[2], "result", "" + image));
            images.put(image, Map.of("id", image, "arch", params[2], "mediatype", params[5],
                    "filename", params[0] + "-" + params[1] + "." + params[2] + "." + params[5]));
            return task;
        case "getTaskInfo":
            return tasks.get(params[0]);
        case "getTaskResult":
            return tasks.get(params[0]).get("result");
        case "getImageInfo":
            return images.get(params[0]);
        case "getBuildTargets":
            return targets.stream().map(t -> Map.of("id", Integer.valueOf(t[1]), "name", t[2])).toArray();
        case "listPackages":
            List<Object> listed = new ArrayList<>();
            for (String[] p : packages) {
                if ((p[5].equals(kwargs.get("tagID")) || p[6].equals(kwargs.get("tagID")))
                        && p[2].startsWith((String) kwargs.getOrDefault("prefix", ""))) {
                    listed.add(Map.of("package_id", Integer.valueOf(p[1]), "package_name", p[2], "owner_id", Integer.valueOf(p[3]),
                            "owner_name", p[4], "tag_id", Integer.valueOf(p[5]), "tag_name", p[6]));
                }
            }
            return listed.toArray();
        case "getPackage":
        case "getPackageConfig":
            for (String[] p : packages) {
                if (method.equals("getPackage") ? p[2].equals(params[0])
                        : p[2].equals(kwargs.get("pkg")) && (p[5].equals(kwargs.get("tag")) || p[6].equals(kwargs.get("tag")))) {
                    return new LinkedHashMap<>(Map.of("id", Integer.valueOf(p[1]), "name", p[2]));
                }
            }
            return null;
        default:
            throw new Exception("Invalid method: " + method);
        }
    }

    /** @return the session id named in the query when its key is right, else null */
    private String session(String query) {
        Map<String, String> args = new HashMap<>();
        for (String arg : query == null ? new String[0] : query.split("&")) {
            args.put(arg.split("=")[0], arg.split("=", 2)[1]);
        }
        String id = args.get("session-id");
        return id != null && args.get("session-key").equals(sessions.get(id)) ? id : null;
    }

    /** Verifies the base64 AP-REQ with the service keytab and answers the ticket's session key. */
    private EncryptionKey sessionKey(String apReqBase64) throws Exception {
        ApReq apReq = new ApReq();
        apReq.decode(Base64.getDecoder().decode(apReqBase64));
        PrincipalName service = apReq.getTicket().getSname();
        service.setRealm(apReq.getTicket().getRealm());
        EncryptionKey key = null;
        for (PrincipalName principal : keytab.getPrincipals()) {
            if (principal.getName().equals(service.getName())) {
                key = keytab.getKey(principal, apReq.getTicket().getEncryptedEncPart().getEType());
            }
        }
        if (key == null) {
            throw new Exception("No key for " + service + " in the service keytab");
        }
        ApRequest.validate(key, apReq);
        return apReq.getTicket().getEncPart().getKey();
    }

    /** Seals data in a KRB-PRIV with the session key, sent from this host. */
    private static byte[] seal(byte[] data, EncryptionKey key) throws Exception {
        EncKrbPrivPart part = new EncKrbPrivPart();
        part.setUserData(data);
        part.setTimeStamp(KerberosTime.now());
        part.setSAddress(new HostAddress(InetAddress.getLoopbackAddress()));
        KrbPriv priv = new KrbPriv();
        priv.setEncryptedEncPart(EncryptionUtil.seal(part, key, KeyUsage.KRB_PRIV_ENCPART));
        return priv.encode();
    }
}
