/*
 * Sends a Nombre and reads back whether redemptions are active. RedeActi wraps a PlatActi whose
 * only field is set through setNombre. The reply is read from JsonRedeActiResult to RedePlatActi.
 */
package ClasesJson;

/**
 * Redenciones activas para la plataforma: POST Rede/Plat/Acti.
 */
public class JsonRedeActi {

    public static class RedeActi {
        public PlatActi ptPlatActi;
    }

    public static class PlatActi {
        private String Nombre;

        public void setNombre(String nombre) {
            Nombre = nombre;
        }
    }

    public static class JsonRedeActiResult {
        private RedePlatActi RedePlatActiResult;

        public RedePlatActi getRedePlatActiResult() {
            return RedePlatActiResult;
        }
    }

    public static class RedePlatActi {
        /**
         * Reads 0 when the reply omits it.
         */
        private int Codigo;
        // "SI" cuando las redenciones están activas.
        private String Activa;

        public int getCodigo() {
            return Codigo;
        }

        public String getActiva() {
            return Activa;
        }
    }
}
