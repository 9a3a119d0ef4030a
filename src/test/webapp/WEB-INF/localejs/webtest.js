var webtest = {hello: "${webtest.hello}", missing: "${webtest.missing}"};
