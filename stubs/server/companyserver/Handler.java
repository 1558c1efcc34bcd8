// Company server replacement (stand-in for the app's .NET SOAP service): one server's call handler.
package companyserver;

/** Answers one call of one server; returns the text of the MethodResult element. */
public interface Handler {
	String handle(Call c) throws Exception;
}
