/*
 * Reads the client's current orders from a reply. PedidosActualesResult wraps PedidosActuales,
 * which pairs a Retorno status code with an ArrayList of PedidosActualesInfo. Each of those orders
 * holds its Numero, Fecha, place fields, Recargo, Total and a list of Evento entries. All fields
 * are private and read only through getters, so nothing shown writes them. An absent number reads
 * 0 and an absent object or list reads null, except Eventos, which starts out as an empty list.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Pedidos en curso del cliente con sus eventos: GET Cliente/Ordenes/Get/Noti/?p1={clave}&p2={guid}.
 */
public class JsonPedidosActuales {

    public static class PedidosActualesResult {
        private PedidosActuales ClienteOrdenesGetNotiResult;

        public PedidosActuales getClienteOrdenesGetNotiResult() {
            return ClienteOrdenesGetNotiResult;
        }
    }

    public static class PedidosActuales {
        private Retorno Retorno;
        private ArrayList<PedidosActualesInfo> Info;

        public Retorno getRetorno() {
            return Retorno;
        }

        public ArrayList<PedidosActualesInfo> getInfo() {
            return Info;
        }
    }

    /**
     * This Retorno is its own nested type, distinct from the same-named classes in the other reply
     * classes.
     */
    public static class Retorno {
        private int Codigo;

        public int getCodigo() {
            return Codigo;
        }
    }

    public static class PedidosActualesInfo {
        private int Numero;
        private String Fecha;
        private String Restaurante;
        private String Ciudad;
        private String Telefono;
        private String Direccion;
        /**
         * Recargo is an int while Total is a double, so arithmetic that mixes them widens to
         * double.
         */
        private int Recargo;
        private double Total;
        // La lista se recorre sin revisar null; un pedido sin eventos la deja vacía.
        private ArrayList<Evento> Eventos = new ArrayList<Evento>();

        public int getNumero() {
            return Numero;
        }

        public String getFecha() {
            return Fecha;
        }

        public String getRestaurante() {
            return Restaurante;
        }

        public String getCiudad() {
            return Ciudad;
        }

        public String getTelefono() {
            return Telefono;
        }

        public String getDireccion() {
            return Direccion;
        }

        public int getRecargo() {
            return Recargo;
        }

        public double getTotal() {
            return Total;
        }

        public ArrayList<Evento> getEventos() {
            return Eventos;
        }
    }

    public static class Evento {
        private String Tiempo;
        private String Nombre;

        public String getTiempo() {
            return Tiempo;
        }

        public String getNombre() {
            return Nombre;
        }
    }
}
