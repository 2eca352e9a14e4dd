// Stand-in for the supervision console's web server. The real one also commands the plant's
// devices, so it is not rebuilt here: this serves only the three CGI scripts that Sched calls,
// on 127.0.0.1, keeping what is saved as files under a data folder.
// Start: java -cp target/classes SuperVServer <port> <data folder>

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class SuperVServer {

	public static HttpServer start(int port, File dataDir) throws IOException {

		HttpServer server=HttpServer.create(new InetSocketAddress("127.0.0.1",port),0);

		// prima riga: il file (il progetto, o xjspv/superv.ste); il resto: il suo contenuto
		server.createContext("/cgi-bin/superv_save.cgi",ex -> {
			String body=readBody(ex);
			int nl=body.indexOf('\n');
			File file=new File(dataDir,body.substring(0,nl).trim());
			file.getParentFile().mkdirs();
			Files.write(file.toPath(),body.substring(nl+1).getBytes(StandardCharsets.UTF_8));
			answer(ex,200,"OK\n");
		});

		// prima riga: il progetto; risponde il file come salvato, 404 se non c'e`
		server.createContext("/cgi-bin/superv_load.cgi",ex -> {
			File file=new File(dataDir,readBody(ex).split("\n")[0].trim());
			if(file.isFile()) {
				answer(ex,200,new String(Files.readAllBytes(file.toPath()),StandardCharsets.UTF_8));
			} else {
				answer(ex,404,"");
			}
		});

		// STE=<slot>: una riga giornata|numero orari|testo per ogni giornata salvata che lo usa, FREE se nessuna
		server.createContext("/cgi-bin/superv_checkused.cgi",ex -> {
			String slot=readBody(ex).trim().substring(4);
			File ste=new File(dataDir,"xjspv/superv.ste");
			String uses="";
			if(ste.isFile()) {
				for(String line : Files.readAllLines(ste.toPath(),StandardCharsets.UTF_8)) {
					if(!line.startsWith("GIORN ")) { continue; }
					String day=line.substring(6,line.indexOf('='));
					// voci class,inizio|fine|*|*|*|,inizio|fine|*|*|*|;...
					for(String entry : line.substring(line.indexOf('=')+1).split(";")) {
						String [] parts=entry.split(",");
						if(parts[0].equals(slot)) {
							String times="";
							for(int i=1;i<parts.length;i++) {
								String [] hours=parts[i].split("\\|");
								times+=" "+hours[0]+"-"+(hours.length>1 ? hours[1] : "");
							}
							uses+=day+"|"+(parts.length-1)+"|day "+day+":"+times+"\n";
						}
					}
				}
			}
			answer(ex,200,uses.isEmpty() ? "FREE\n" : uses);
		});

		server.start();
		return server;
	}

	private static String readBody(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(),StandardCharsets.UTF_8);
	}

	private static void answer(HttpExchange ex, int code, String text) throws IOException {
		byte [] bytes=text.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code,bytes.length==0 ? -1 : bytes.length);
		OutputStream out=ex.getResponseBody();
		out.write(bytes);
		out.close();
	}

	public static void main(String [] args) throws IOException {
		start(Integer.parseInt(args[0]),new File(args[1]));
	}
}
