{"success":false,"fieldErrors":{<#list fieldErrors?keys as k>"${k}":"${fieldErrors[k]?first?json_string}"<#sep>,</#list>}}
