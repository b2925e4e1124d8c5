/*
 * Response shape for validating a redemption code. RedencionesResult carries a status Codigo and a
 * Mensaje, plus the RedencionRetorno that was found. That redemption gives its type, codes, value
 * and balance, and how the discount is expressed. It may also list groups of eligible products,
 * each product with a quantity and a unit value.
 */
package ClasesJson;

import java.util.List;

/**
 * Validación de un código de redención: respuesta de POST Valida/Redencion/Digi/Comp.
 */
public class jsonRedenciones {

    public static class RedencionesResult {
        private int Codigo;
        private String Mensaje;
        /**
         * The redemption itself; Codigo and Mensaje above report the outcome of the validation.
         */
        private RedencionRetorno Redencion;

        public int getCodigo() {
            return Codigo;
        }

        public String getMensaje() {
            return Mensaje;
        }

        public RedencionRetorno getRedencion() {
            return Redencion;
        }
    }

    /** La redención; se guarda en el ítem de encabezado del carrito. */
    public static class RedencionRetorno {
        // "10" convenio, "20" descuento, "30" regalo, "40" cupón, "50" bono.
        private String Tipo;
        private String Codigo1;
        private String Codigo2;
        private double DetaId;
        private int CabeId;
        private int VmpId;
        private String Descripcion;
        private String Encabezado;
        private double Valor;
        private double Saldo;
        // "POR" cuando el descuento es un porcentaje.
        private String TipoDesc;
        // null cuando la redención no tiene productos.
        private List<Grupos> Grupos;

        /**
         * Returns the type as a two-digit string code, which is compared as text, not as a number.
         */
        public String getTipo() {
            return Tipo;
        }

        /**
         * Codigo1 and Codigo2 have namesakes, next to Codigo, in the order body's Rede.
         */
        public String getCodigo1() {
            return Codigo1;
        }

        public String getCodigo2() {
            return Codigo2;
        }

        public double getDetaId() {
            return DetaId;
        }

        public int getCabeId() {
            return CabeId;
        }

        public int getVmpId() {
            return VmpId;
        }

        public String getDescripcion() {
            return Descripcion;
        }

        public String getEncabezado() {
            return Encabezado;
        }

        public double getValor() {
            return Valor;
        }

        public double getSaldo() {
            return Saldo;
        }

        public String getTipoDesc() {
            return TipoDesc;
        }

        /**
         * Check the result for null before iterating over the groups.
         */
        public List<Grupos> getGrupos() {
            return Grupos;
        }
    }

    /** Grupo de productos que se puede elegir en la redención. */
    public static class Grupos {
        private double Id;
        private String Descripcion;
        private double ValoPago;
        private List<Productos> Prod;

        public double getId() {
            return Id;
        }

        public String getDescripcion() {
            return Descripcion;
        }

        public double getValoPago() {
            return ValoPago;
        }

        public List<Productos> getProd() {
            return Prod;
        }
    }

    /**
     * The products in a group. RedeProd in the order body has matching VpId, CantTota and ValoUnit
     * fields, but there ValoUnit is an int while here it is a double.
     */
    public static class Productos {
        private double Id;
        private int VpId;
        private int CantTota;
        private double ValoUnit;

        public double getId() {
            return Id;
        }

        public int getVpId() {
            return VpId;
        }

        public int getCantTota() {
            return CantTota;
        }

        public double getValoUnit() {
            return ValoUnit;
        }
    }
}
