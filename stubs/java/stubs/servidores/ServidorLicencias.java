// Stand-in for the licence server (the DataSnap server class TSARA that DSSARAProxy calls): it
// answers the calls the app makes (LanUpdates) and always refuses: no device is registered, no
// registration is accepted, no licence (fingerprint) and no version are handed out. It keeps the
// registration requests it refused, so a run can see what the device sent.
package stubs.servidores;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ServidorLicencias extends ServidorDataSnap {

    private final List<String> registrosRechazados = Collections.synchronizedList(new ArrayList<>());

    /** Starts a licence server on loopback; port 0 takes a free port. */
    public static ServidorLicencias arrancar(int puerto) throws java.io.IOException {
        ServidorLicencias s = new ServidorLicencias();
        s.iniciar(puerto);
        return s;
    }

    /** "APP cliente/contrato/bundle/detalle dispositivo" of each refused registration. */
    public List<String> getRegistrosRechazados() {
        synchronized (registrosRechazados) {
            return new ArrayList<>(registrosRechazados);
        }
    }

    @Override
    protected Object[] ejecutar(String clase, String metodo, List<String> a, List<Object> cuerpo) throws ErrorServidor {
        if (!"TSARA".equals(clase))
            throw new ErrorServidor(clase + "." + metodo + " method not found in the server method list");
        switch (metodo) {
            case "GetHuellaDispositivoJSON":
                // APP, idDevice, error
                argumentos(metodo, a, 3);
                return new Object[]{"El dispositivo " + a.get(1) + " no está registrado para " + a.get(0) + ".", null};
            case "RegistrarDispositivoJSON":
                // APP, VersionAPP, Cliente, Contrato, Bundle, DetContrato, datosDispositivo, idDispositivo, error
                argumentos(metodo, a, 9);
                registrosRechazados.add(a.get(0) + " " + a.get(2) + "/" + a.get(3) + "/" + a.get(4) + "/" + a.get(5)
                        + " " + a.get(7));
                return new Object[]{"Registro rechazado: el cliente " + a.get(2) + " no tiene licencias de "
                        + a.get(0) + " disponibles en el contrato " + a.get(3) + ".", null};
            case "GetUltimaVersionJSON":
                // APP, Cliente, error
                argumentos(metodo, a, 3);
                return new Object[]{"El cliente " + a.get(1) + " no tiene licencia de " + a.get(0) + ".", null};
            default:
                throw new ErrorServidor("TSARA." + metodo + " method not found in the server method list");
        }
    }

    private static void argumentos(String metodo, List<String> a, int n) throws ErrorServidor {
        if (a.size() != n)
            throw new ErrorServidor("TSARA." + metodo + ": se esperaban " + n + " parámetros y llegaron " + a.size());
    }
}
