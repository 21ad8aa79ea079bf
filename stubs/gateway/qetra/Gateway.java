/*
 * Plain stand-in for the sign-in and VPN gateway that the app logs in to; it is not rebuilt here.
 * It answers the app's one-line commands on 127.0.0.1 only, prints each one-time code instead of
 * sending it, and hands out configs with random keys.
 * Run: java stubs/gateway/qetra/Gateway.java [port] user:password...
 */
package qetra;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class Gateway implements Runnable, AutoCloseable {
    private final ServerSocket serverSocket;
    private final PrintStream log;
    private final Map<String, String> passwords = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, String> addresses = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final String publicKey = randomKey();

    public Gateway(int port, PrintStream log, String... users) throws IOException {
        serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.log = log;
        for (String user : users) {
            passwords.put(user.substring(0, user.indexOf(':')), user.substring(user.indexOf(':') + 1));
        }
    }

    public static void main(String[] args) throws IOException {
        boolean portGiven = args.length > 0 && args[0].matches("\\d+");
        String[] users = java.util.Arrays.copyOfRange(args, portGiven ? 1 : 0, args.length);
        new Gateway(portGiven ? Integer.parseInt(args[0]) : 7000, System.out, users).run();
    }

    @Override
    public void run() {
        while (!serverSocket.isClosed()) {
            try (Socket socket = serverSocket.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)).readLine();
                String reply = line == null ? "ERROR empty command" : answer(line, socket.getLocalAddress().getHostAddress());
                socket.getOutputStream().write((reply + "\n").getBytes(StandardCharsets.UTF_8));
            } catch (IOException e) {
                if (!serverSocket.isClosed()) log.println("connection failed: " + e);
            }
        }
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }

    private synchronized String answer(String line, String reachedOn) {
        if (!line.startsWith("vpn vpn_client ")) return "ERROR unknown command";
        if (line.contains(" --login ") || line.contains(" --logout ")) {
            log.println((line.contains(" --login ") ? "login " : "logout ") + argument(line, "ipaddr") + " remote " + argument(line, "remote"));
            return "OK";
        }
        int passwordAt = line.indexOf(" --password=");
        if (!line.contains(" --getconfig ") || passwordAt < 0) return "ERROR unknown command";
        String head = line.substring(0, passwordAt);
        String user = argument(head, "username");
        if (user == null || !line.substring(passwordAt + 12).equals(passwords.get(user))) {
            return "ERROR wrong username or password";
        }
        String otp = argument(head, "otp");
        if (otp == null) {
            String code = String.format("%06d", random.nextInt(1_000_000));
            codes.put(user, code);
            log.println("code for " + user + ": " + code);
            return "OTP";
        }
        if (!otp.equals(codes.remove(user))) return "ERROR wrong one-time code";
        String address = addresses.computeIfAbsent(user, u -> "10.8.0." + (addresses.size() + 2) + "/32");
        return "[Interface]\nPrivateKey = " + randomKey() + "\nAddress = " + address
                + "\n\n[Peer]\nPublicKey = " + publicKey + "\nAllowedIPs = 0.0.0.0/0\nEndpoint = " + reachedOn + ":51820";
    }

    private static String argument(String line, String name) {
        Matcher matcher = Pattern.compile(" --" + name + "=(\\S+)").matcher(line);
        return matcher.find() ? matcher.group(1) : null;
    }

    private String randomKey() {
        byte[] key = new byte[32];
        random.nextBytes(key);
        return Base64.getEncoder().encodeToString(key);
    }
}
