/*
 * Response shape for the client's previous orders. ordenesResult unwraps to Ordenes, which pairs a
 * Retorno status code with a list of ordenesInfo entries, one per order. All fields are private
 * and read only through getters, so their values come from deserializing the service reply.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Pedidos anteriores del cliente: GET Cliente/Ordenes/Get/?p1={clave}&p2={guid}.
 */
public class jsonMisPedidos {

    public static class ordenesResult {
        private Ordenes ClienteOrdenesGetResult;

        public Ordenes getClienteOrdenesGetResult() {
            return ClienteOrdenesGetResult;
        }
    }

    public static class Ordenes {
        private Retorno Retorno;
        private ArrayList<ordenesInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<ordenesInfo> getInfo() {
            return Info;
        }
    }

    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class ordenesInfo {
        private String Guid;
        private int Nume;
        /**
         * The date is kept as the raw string of the reply.
         */
        private String Fech;
        private String CiudNomb;
        private String Dire;
        private String Tele;
        /**
         * The payment method is kept as text, not as a numeric code.
         */
        private String Pago;
        private String Obse;
        // Total del pedido, domicilio incluido.
        private double Tota;
        // Valor del domicilio.
        private int Reca;
        private String Pol;
        private String RPol;

        public String getGuid() {
            return Guid;
        }

        public int getNume() {
            return Nume;
        }

        public String getFech() {
            return Fech;
        }

        public String getCiudNomb() {
            return CiudNomb;
        }

        public String getDire() {
            return Dire;
        }

        public String getTele() {
            return Tele;
        }

        public String getPago() {
            return Pago;
        }

        public String getObse() {
            return Obse;
        }

        /**
         * Tota is a double while Reca is an int, so the amount without delivery is getTota() minus
         * getReca(). For example, 25000.0 and 3000 give 22000.0.
         */
        public double getTota() {
            return Tota;
        }

        public int getReca() {
            return Reca;
        }

        public String getPol() {
            return Pol;
        }

        public String getRPol() {
            return RPol;
        }
    }
}
