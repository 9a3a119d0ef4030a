<html><body><#list fieldErrors?keys as k><p>${k}: ${fieldErrors[k]?first}</p></#list></body></html>
