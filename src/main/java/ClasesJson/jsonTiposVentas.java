/*
 * Request and reply shapes for the active sales types call. tiposVentas sends an empty PlatActi
 * under the ptPlatActi key. The reply is unwrapped through PlatTipoVentResult to a status code and
 * a list of TipoVentInfo entries; only getters are exposed.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Tipos de venta activos: POST Plat/TipoVent.
 */
public class jsonTiposVentas {

    public static class tiposVentas {
        public PlatActi ptPlatActi;
    }

    // El llamador no asigna ningún campo; se envía vacío.
    public static class PlatActi {
    }

    public static class PlatTipoVentResult {
        private PlatTipoVent PlatTipoVentResult;

        public PlatTipoVent getPlatTipoVentResult() {
            return PlatTipoVentResult;
        }
    }

    public static class PlatTipoVent {
        /**
         * Codigo sits directly on this object, unlike the zone and document type replies, which
         * nest it inside a Retorno object.
         */
        private int Codigo;
        private ArrayList<TipoVentInfo> Info;

        public int getCodigo() {
            return Codigo;
        }

        public ArrayList<TipoVentInfo> getInfo() {
            return Info;
        }
    }

    public static class TipoVentInfo {
        // Se compara con Utilidades.TipoVenta.Valor().
        private int VtvId;
        private String Nombre;

        public int getVtvId() {
            return VtvId;
        }

        public String getNombre() {
            return Nombre;
        }
    }
}
