/*
 * Builds an Apache HttpClient with a pooled connection manager. It uses plain sockets for http.
 * For https it uses a factory that opens a plain socket and then wraps it in TLS from the
 * platform's default SSLSocketFactory.
 */
package com.vellenia.immeet.common;

import org.apache.http.HttpHost;
import org.apache.http.client.HttpClient;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.protocol.HttpContext;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * 供http/https请求与文件上传使用的HttpClient；https用系统的证书与主机名校验。
 * (不用httpclient自带的SSLConnectionSocketFactory：Android自带的同名org.apache.http.conn.ssl类与其不兼容)
 */
public class HttpsClient {

	private static final ConnectionSocketFactory HTTPS = new PlainConnectionSocketFactory() {
		@Override
		public Socket connectSocket(int timeout, Socket socket, HttpHost host, InetSocketAddress remote,
				InetSocketAddress local, HttpContext context) throws IOException {
			Socket plain = super.connectSocket(timeout, socket, host, remote, local, context);
			// The plain socket is connected first with the given timeout, then layered with TLS.
			// Passing true closes the plain socket together with the TLS one.
			SSLSocket ssl = (SSLSocket) ((SSLSocketFactory) SSLSocketFactory.getDefault()).createSocket(plain,
					host.getHostName(), remote.getPort(), true);
			SSLParameters params = ssl.getSSLParameters();
			// Setting the HTTPS identification algorithm makes the handshake check the certificate
			// against the host name.
			params.setEndpointIdentificationAlgorithm("HTTPS");
			ssl.setSSLParameters(params);
			// Doing the handshake here makes a certificate problem fail the connect call rather
			// than the first request.
			ssl.startHandshake();
			return ssl;
		}
	};

	public static HttpClient newHttpsClient() {
		return HttpClients.custom().setConnectionManager(new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory>create().register("http", PlainConnectionSocketFactory.INSTANCE)
						.register("https", HTTPS).build())).build();
	}
}
