/*
 * Starts the stand-ins for the farm's T4C server and the licence server on 127.0.0.1 and prints their addresses.
 * Arguments: [T4C port, default 8080] [licence server port, default 8081]. Run from the project directory
 * (the T4C stand-in reads stubs/server/t4c-farm.json).
 */
package nl.ralvetec.stubs;

public class StubServersMain {

    public static void main(String[] args) throws Exception {
        T4CServerStub t4c = T4CServerStub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        LicenseServerStub license = LicenseServerStub.start(args.length > 1 ? Integer.parseInt(args[1]) : 8081);
        System.out.println("T4C server stand-in:     " + t4c.getAddress());
        System.out.println("Licence server stand-in: " + license.getAddress());
        Thread.currentThread().join();
    }
}
