package d.a.a;

import okhttp3.ResponseBody;

import retrofit2.Converter;

import java.io.IOException;

/**
 * Converters which read a response body as a string or a scalar parsed from it.
 */
final class b_2 {

    /**
     * Holder for the response converters below; it is never instantiated.
     */
    private b_2() {
    }

    static final class i implements Converter<ResponseBody, String> {
        static final i INSTANCE = new i();

        @Override
        public String convert(ResponseBody value) throws IOException {
            // string() reads the whole body into memory, and a body can be consumed only once.
            return value.string();
        }
    }

    static final class a_2 implements Converter<ResponseBody, Boolean> {
        static final a_2 INSTANCE = new a_2();

        @Override
        public Boolean convert(ResponseBody value) throws IOException {
            // Any text other than "true", ignoring case, gives false, including an empty body, so
            // this never fails on content.
            return Boolean.valueOf(value.string());
        }
    }

    static final class b_3 implements Converter<ResponseBody, Byte> {
        static final b_3 INSTANCE = new b_3();

        @Override
        public Byte convert(ResponseBody value) throws IOException {
            // Text that is not an integer in -128..127 throws NumberFormatException rather than
            // IOException; "128" fails.
            return Byte.valueOf(value.string());
        }
    }

    static final class c_2 implements Converter<ResponseBody, Character> {
        static final c_2 INSTANCE = new c_2();

        @Override
        public Character convert(ResponseBody value) throws IOException {
            String body = value.string();
            // No trimming is done, so an empty body, "ab" (length 2) or "a\n" (length 2) is
            // rejected.
            if (body.length() != 1) {
                throw new IOException("Expected body of length 1 for Character conversion but was "
                        + body.length());
            }
            return body.charAt(0);
        }
    }

    static final class d_2 implements Converter<ResponseBody, Double> {
        static final d_2 INSTANCE = new d_2();

        @Override
        public Double convert(ResponseBody value) throws IOException {
            return Double.valueOf(value.string());
        }
    }

    static final class e implements Converter<ResponseBody, Float> {
        static final e INSTANCE = new e();

        @Override
        public Float convert(ResponseBody value) throws IOException {
            return Float.valueOf(value.string());
        }
    }

    static final class f implements Converter<ResponseBody, Integer> {
        static final f INSTANCE = new f();

        @Override
        public Integer convert(ResponseBody value) throws IOException {
            // Integer.valueOf does not trim, so a trailing newline or spaces make it throw
            // NumberFormatException.
            return Integer.valueOf(value.string());
        }
    }

    static final class g implements Converter<ResponseBody, Long> {
        static final g INSTANCE = new g();

        @Override
        public Long convert(ResponseBody value) throws IOException {
            return Long.valueOf(value.string());
        }
    }

    static final class h implements Converter<ResponseBody, Short> {
        static final h INSTANCE = new h();

        @Override
        public Short convert(ResponseBody value) throws IOException {
            return Short.valueOf(value.string());
        }
    }

}
