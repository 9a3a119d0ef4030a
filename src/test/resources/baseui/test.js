var baseui = "ok";
