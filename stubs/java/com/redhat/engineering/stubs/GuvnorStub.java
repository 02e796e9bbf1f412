/*
 * Stand-in for Guvnor's REST API (the Drools/jBPM repository cannot be had here). It serves a folder:
 * one subfolder per package, one file per asset, whose name and extension give the asset's name and
 * format (order.bpmn2, order-image.png, approve-taskform.ftl). A package's binary is its assets zipped
 * (nothing is compiled) and answers only when the package has an asset; wrong credentials answer 401.
 */
package com.redhat.engineering.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class GuvnorStub {

    private final HttpServer http;
    private final File root;
    private final String authorization;

    public GuvnorStub(int port, File root, String user, String password) throws IOException {
        this.root = root;
        authorization = "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/rest/packages/", this::handle);
        http.start();
    }

    /** @return Guvnor's base URL */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /**
     * Every HTTP method is answered as a read here, while Guvnor's REST API also creates, updates
     * and deletes packages and assets through POST, PUT and DELETE.
     */
    private void handle(HttpExchange exchange) throws IOException {
        if (!authorization.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            answer(exchange, 401, "Unauthorized".getBytes());
            return;
        }
        // rest/packages[/pkg/binary | /pkg/assets[/name[/source | /binary]]]
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        File pkg = path.length > 2 ? new File(root, path[2]) : root;
        File[] files = pkg.listFiles(File::isFile);
        File asset = path.length > 4 ? find(files, path[4]) : null;
        // Feed entries carry only a title, plus the format for assets, while Guvnor's Atom entries
        // also give ids, links and further metadata.
        StringBuilder feed = new StringBuilder("<feed xmlns=\"http://www.w3.org/2005/Atom\">\n");
        if (path.length == 2) {
            for (File dir : root.listFiles(File::isDirectory)) {
                feed.append("<entry><title>").append(dir.getName()).append("</title></entry>\n");
            }
            answer(exchange, 200, feed.append("</feed>").toString().getBytes());
        } else if (files == null || path.length > 4 && asset == null) {
            answer(exchange, 404, "Not found".getBytes());
        } else if (path[3].equals("binary") && files.length == 0) {
            answer(exchange, 500, ("Package " + path[2] + " has nothing to build").getBytes());
        } else if (path[3].equals("binary")) {
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                for (File file : files) {
                    out.putNextEntry(new ZipEntry(file.getName()));
                    out.write(Files.readAllBytes(file.toPath()));
                }
            }
            answer(exchange, 200, zip.toByteArray());
        } else if (path.length == 4) {
            for (File file : files) {
                String[] name = file.getName().split("\\.(?=[^.]*$)");
                feed.append("<entry><title>").append(name[0]).append("</title><metadata><format><value>")
                        .append(name[1]).append("</value></format></metadata></entry>\n");
            }
            answer(exchange, 200, feed.append("</feed>").toString().getBytes());
        } else {
            answer(exchange, 200, path.length == 5 ? ("<entry><title>" + path[4] + "</title></entry>").getBytes()
                    : Files.readAllBytes(asset.toPath()));
        }
    }

    private static File find(File[] files, String assetName) {
        return files == null ? null
                : Arrays.stream(files).filter(f -> f.getName().startsWith(assetName + ".")).findFirst().orElse(null);
    }

    private static void answer(HttpExchange exchange, int status, byte[] body) throws IOException {
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
