package com.Solraria.Photo.Editor.Photo.Frames;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's frame server, which can't be had here. It serves placeholder files made
 * at start: frame PNGs at /frames/WFPF<8..17>.png and /PhotoLabs/Waterfall/WFPF<8..17>.png, and
 * greeting GIFs at /gif/WFPFG<4..7>.gif, over HTTP on 127.0.0.1:80 and HTTPS on 127.0.0.1:443.
 * Anything else is a 404. After cutShort(), each file is sent only in part: half its bytes, chunked,
 * then the connection drops, as when a network fails partway through a download. The HTTPS key is read from the PKCS12 keystore named by the system
 * property frame.server.keystore, password changeit. Host names reach 127.0.0.1 through the hosts
 * file given to the JVM with jdk.net.hosts.file.
 */
public class FrameServer {
    public static final int FRAME_WIDTH = 120, FRAME_HEIGHT = 160, GIF_SIZE = 64;

    private final Map<String, byte[]> files = new HashMap<>();
    private HttpServer http;
    private HttpsServer https;
    private volatile boolean cutShort;

    public static FrameServer start() throws Exception {
        FrameServer server = new FrameServer();
        for (int n = 8; n <= 17; n++) {
            byte[] png = makeFrame(n);
            server.files.put("/frames/WFPF" + n + ".png", png);
            server.files.put("/PhotoLabs/Waterfall/WFPF" + n + ".png", png);
        }
        for (int n = 4; n <= 7; n++) {
            server.files.put("/gif/WFPFG" + n + ".gif", makeGif(n));
        }
        InetAddress loopback = InetAddress.getByAddress(new byte[]{127, 0, 0, 1});
        server.http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
        server.https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
        server.https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
        for (HttpServer each : new HttpServer[]{server.http, server.https}) {
            each.createContext("/", server::handle);
            each.start();
        }
        return server;
    }

    public void stop() {
        http.stop(0);
        https.stop(0);
    }

    /** From now on, each file breaks off halfway. */
    public void cutShort() {
        cutShort = true;
    }

    /** The bytes served for frame n (8 to 17), on either frame path. */
    public byte[] frame(int n) {
        return files.get("/frames/WFPF" + n + ".png");
    }

    /** The bytes served for greeting GIF n (4 to 7). */
    public byte[] gif(int n) {
        return files.get("/gif/WFPFG" + n + ".gif");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] body = files.get(path);
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else if (cutShort) {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write(body, 0, body.length / 2);
            exchange.getResponseBody().flush();
            throw new IOException("connection dropped halfway");
        } else {
            exchange.getResponseHeaders().set("Content-Type", path.endsWith(".gif") ? "image/gif" : "image/png");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    // A border in a colour of its own for each n, around a transparent centre
    private static byte[] makeFrame(int n) throws IOException {
        BufferedImage image = new BufferedImage(FRAME_WIDTH, FRAME_HEIGHT, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(n / 10f, 0.8f, 0.9f));
        g.fillRect(0, 0, FRAME_WIDTH, FRAME_HEIGHT);
        g.setComposite(AlphaComposite.Clear);
        g.fillRect(12, 12, FRAME_WIDTH - 24, FRAME_HEIGHT - 24);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    // Two frames: a square in a colour of its own for n, then the same square in white
    private static byte[] makeGif(int n) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("gif").next();
        try (ImageOutputStream ios = ImageIO.createImageOutputStream(out)) {
            writer.setOutput(ios);
            writer.prepareWriteSequence(null);
            for (Color color : new Color[]{Color.getHSBColor(n / 4f, 0.8f, 0.9f), Color.WHITE}) {
                BufferedImage image = new BufferedImage(GIF_SIZE, GIF_SIZE, BufferedImage.TYPE_INT_RGB);
                Graphics2D g = image.createGraphics();
                g.setColor(color);
                g.fillRect(0, 0, GIF_SIZE, GIF_SIZE);
                g.dispose();
                writer.writeToSequence(new IIOImage(image, null, null), null);
            }
            writer.endWriteSequence();
        }
        writer.dispose();
        return out.toByteArray();
    }

    private static SSLContext sslContext() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("frame.server.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }
}
