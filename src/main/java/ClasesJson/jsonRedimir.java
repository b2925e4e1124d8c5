package ClasesJson;

/**
 * Código de redención a validar: POST Valida/Redencion/Digi/Comp.
 */
public class jsonRedimir {

    public static class RedimirComp {
        public String CodiComp;
    }
}
