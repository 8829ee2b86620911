// Starts the stand-in servers alone on loopback, for runs of the app outside the tests:
//   licence server (TSARA, always refuses): port = first argument or system property
//   servidores.puerto.licencias, default 8090 (0 takes a free port);
//   ERP server (TGesLanERPMobileServerMethods, the sample company of stubs/resources/servidor_erp or
//   of servidores.datos.erp): port = second argument or servidores.puerto.erp, default 8084.
// Each server prints the host and port that the app's settings take. Stops with Ctrl-C.
package stubs.servidores;

public class Servidores {

    public static void main(String[] args) throws Exception {
        int puertoLicencias = Integer.parseInt(args.length > 0 ? args[0]
                : System.getProperty("servidores.puerto.licencias", "8090"));
        ServidorLicencias licencias = ServidorLicencias.arrancar(puertoLicencias);
        System.out.println("Servidor de licencias (TSARA): host_servidor_licencias=" + licencias.getHost()
                + " port_servidor_licencias=" + licencias.getPuerto());
        Runtime.getRuntime().addShutdownHook(new Thread(licencias::parar));
        int puertoERP = Integer.parseInt(args.length > 1 ? args[1]
                : System.getProperty("servidores.puerto.erp", "8084"));
        ServidorERP erp = ServidorERP.arrancar(puertoERP);
        System.out.println("Servidor ERP (" + ServidorERP.CLASE + "): host_erp_mobile_server_local=" + erp.getHost()
                + " port_erp_mobile_server_local=" + erp.getPuerto());
        Runtime.getRuntime().addShutdownHook(new Thread(erp::parar));
        Thread.currentThread().join();
    }
}
