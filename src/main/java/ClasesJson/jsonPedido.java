/*
 * Request and response types for submitting an order, and for the suggested-order call that reuses
 * the same body. Pedido wraps one ptOrden, which carries the client, the delivery address and
 * phone, the point of sale, the totals and three lists: items with their sub-items, payments, and
 * applied redemptions. The reply unwraps PedidoResult to OrdenesAdd. Its Codigo is the status,
 * OrderNumber and OrderNumberL identify the order, and Pse holds the two URLs used for online
 * payment.
 */
package ClasesJson;

import java.util.ArrayList;

/**
 * Pedido: POST Ordenes/Add (envío del pedido) y productos/suge (pedido sugerido, mismo cuerpo).
 */
public class jsonPedido {

    public static class Pedido {
        public ptOrden ptOrden;
    }

    public static class ptOrden {
        // Los llamadores agregan "-" y la versión instalada.
        public String Version = "Android";
        public String Id;
        public int Marca;
        public String ClienteId;
        public String Email;
        public int TipoDocu;
        public String Documento;
        public String RazoSoci;
        public String Nombres;
        public String Apellidos;
        public String Observaciones;
        public int DireId;
        public int TeleId;
        public String Lon;
        public String Lat;
        public String Codigo;
        public String Guid;
        /**
         * Numero and Total are doubles while Recargo is an int, so totals can carry fractions but
         * the surcharge cannot.
         */
        public double Numero;
        public int Recargo;
        public double Total;
        public int Vtv;
        public String TokeNoti;
        public String Plataforma;
        public int CiudId;
        public int Vbr;
        public int ZonaId;
        public String Direccion;
        public String Telefono;
        public String Movil;
        /**
         * None of the three lists is initialized here, so each stays null until a caller assigns
         * one.
         */
        public ArrayList<PedidoItems> Items;
        public ArrayList<PedidoPagos> Pagos;
        public ArrayList<Rede> Rede;
    }

    public static class PedidoItems {
        public int NumeItem;
        public int ProductoId;
        public int DiviId;
        public int DiviCant;
        public int DiviDetaId;
        public int DiviDetaCant;
        public int SaborId;
        public int PrecioId;
        public double Precio;
        /**
         * Sub-items repeat an item's division, flavor and price fields, but have no item number or
         * product id of their own.
         */
        public ArrayList<PedidoSubItems> SubItems;
    }

    public static class PedidoSubItems {
        public int DiviId;
        public int DiviCant;
        public int DiviDetaId;
        public int DiviDetaCant;
        public int SaborId;
        public int PrecioId;
        public double Precio;
    }

    public static class PedidoPagos {
        public String Tipo;
        public double Valor;
        public String Referencia;
        public String Observaciones;
    }

    /** Redención aplicada al pedido. */
    public static class Rede {
        public int Id;
        public String Codigo;
        public String Codigo1;
        public String Codigo2;
        public double Valor;
        public String Referencia;
        public ArrayList<RedeProd> Prod;
    }

    public static class RedeProd {
        public double VrgpId;
        public double VrgpdId;
        public int VpId;
        public String DescCort;
        public int CantTota;
        public int ValoUnit;
        public int NumeItem;
    }

    public static class PedidoResult {
        private OrdenesAdd OrdenesAddResult;

        public OrdenesAdd getOrdenesAddResult() {
            return OrdenesAddResult;
        }
    }

    public static class OrdenesAdd {
        private int Codigo;
        private int OrderNumber;
        // Referencia del pedido para el pago en línea.
        private String OrderNumberL;
        private Pse Pse;

        public int getCodigo() {
            return Codigo;
        }

        public int getOrderNumber() {
            return OrderNumber;
        }

        public String getOrderNumberL() {
            return OrderNumberL;
        }

        public Pse getPse() {
            return Pse;
        }
    }

    public static class Pse {
        private String UrlEnvi;
        private String UrlResp;

        public String getUrlEnvi() {
            return UrlEnvi;
        }

        public String getUrlResp() {
            return UrlResp;
        }
    }
}
